/*
 * Captures geotagged photos and videos for one record of a configured task table and stores each
 * one as a Media row through the task's data manager. onCreate reads the target record id, folder
 * and type codes from the Intent and loads the record's shape from its database. It then wires the
 * views, sensors, map preview, location and GPS status, in that order. Accelerometer and magnetic
 * readings keep mAzimuthDeg current, which feeds the on-screen readout, the map sector, the
 * watermark and the stored media. The shutter handlers check quotas and the current fix before
 * asking Camera2Container to capture, and its callbacks onTakePictureEnd and onAnimtionEnd build
 * and insert the Media.
 */
package com.garralin.cloudquery_leader.configtask.camera;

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

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.Spatialcalculate;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.camera.PicMapManager;
import com.garralin.cloudquery_leader.camera.entity.OrientationInfo;
import com.garralin.cloudquery_leader.camera.view.Camera2Container;
import com.garralin.cloudquery_leader.camera.view.CameraContainer;
import com.garralin.cloudquery_leader.camera.view.CameraView;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.auto.ConfigTaskGroupFactory;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader.configtask.db.auto.dao.GroupCode;
import com.garralin.cloudquery_leader.configtask.db.auto.helper.ConfigTaskGroupHelper;
import com.garralin.cloudquery_leader.configtask.db.bean.AutoMediaConfig;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.GroupMediaConfig;
import com.garralin.cloudquery_leader.configtask.db.bean.ListShowConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.helper.ConfigTaskHelper;
import com.garralin.cloudquery_leader.gallery.Constant;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.bean.PhotoConfig;
import com.garralin.cloudquery_leader.gallery.quicksnap.PlotAreaMgr;
import com.garralin.cloudquery_leader.location.LocationBus;
import com.garralin.cloudquery_leader.location.MyLocationOverlay;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.util.CollectionUtil;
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
import java.util.HashMap;
import java.util.Iterator;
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
 * Acts as the container's picture listener and as a sensor listener, so capture results and sensor
 * readings arrive here through callbacks rather than return values. Most state sits in fields
 * shared across those callbacks: the last fix, the last azimuth, the pending file names and the
 * flags that gate the shutters.
 */
public class ConfigTaskSelfCameraActivity extends Activity implements View.OnClickListener, CameraContainer.TakePictureListener, SensorEventListener {
    /**
     * Keys a caller uses when starting the activity. EXTRA_CONFIG_TASK_INFO must carry a
     * serializable ConfigTaskInfo, because onCreate reads its table name directly to build the
     * database path and load the fields.
     */
    public static final String EXTRA_CONFIG_TASK_INFO = "taskinfo";
    public static final String EXTRA_DB_PATH = "db_path";

    /**
     * Column names looked up in the record's field list. F_SHAPE1 is preferred over F_SHAPE
     * whenever it holds usable text.
     */
    private static final String F_ID = "f_id";
    private static final String F_SHAPE = "f_shape";
    private static final String F_SHAPE1 = "f_shape1";
    /**
     * Counts passed in by the caller. The drone_num value is compared against the configured drone
     * maximum when the drone button is pressed.
     */
    public static final String EXTRA_DRONE_NUM = "drone_num";
    public static final String EXTRA_PHOTO_NUM = "photo_num";
    public static final String EXTRA_VIDEO_NUM = "video_num";
    public static final String TAG = "SelfCameraActivity";
    public static final String EXTRA_FROM_TAG = "from_tag";
    /**
     * Result keys written by the back control and the thumbnail. RESULT_IS_ADD and
     * RESULT_IS_SHOW_GALLERY_DETAIL both end up equal to whether any media was inserted.
     */
    public static final String RESULT_FROM_TAG = "from_tag";
    public static final String RESULT_GALLERY_ID = "gallery_id";
    public static final String RESULT_IS_ADD = "isAdd";//是否添加图斑
    public static final String RESULT_IS_SHOW_GALLERY_DETAIL = "is_show_gallery_detail"; // 是否显示图斑详情

    /**
     * Values a caller may pass as EXTRA_FROM_TAG. The activity only echoes the received tag back
     * in its result, and the tag defaults to 0.
     */
    public static final int FROM_TAG_MAP = 1;
    public static final int FROM_TAG_DETAIL = 2;

    public static final String EXTRA_GALLERY_SET_DIR = "gallery_dir";
    public static final String EXTRA_GALLERY_ID = "gallery_id";
    public static final String EXTRA_GALLERY_NAME = "gallery_name";
    public static final String EXTRA_GALLERY_TYPE = "gallery_type";
    public static final String EXTRA_MAP_TYPE = "map_type";
    public static final String EXTRA_BIZID = "biz_id";
    public static final String EXTRA_TASK_STATE = "task_state";
    public static final String EXTRA_F_TYPE_TYPE = "f_type_type";

    public static final String RSULT_GALLERY_NAME = "gallery_name";

    public static final String EXTRA_IS_RECORD_MODE = "isRecordMode";

    private int requestCode;

    private int mFromTag;

    private Context mContext;
    private SurveyApp mApp;

    private ImageView mSwitchModeView, btn_call_uav;
    private ConfigTaskInfo taskInfo;
    private ConfigTaskTuban taskTuban;
    private ConfigTaskDataManager dataManager;
    private LinearLayout btnThumbnailLayout;
    private ImageView mThumbView;
    private ImageView mVideoIconView;
    private ImageButton mCameraShutterButton;
    private ImageButton mRecordShutterButton;

    private RelativeLayout mImgFrame;
    private ImageView mImgPreview;
    private LinearLayout mBarBottom;
    private ImageView mFlashView;
    private ImageView mSettingView;
    private ImageView mSwitchCameraView;

    private TextView mTextdel;
    private TextView mTextSave;
    private TextView mTextCancel;

    /**
     * Shared error buffer handed to every data-manager call. Messages accumulate across calls and
     * are not cleared here.
     */
    private StringBuffer mStrErr = new StringBuffer();

    /**
     * Media sub-type code from EXTRA_F_TYPE_TYPE, defaulting to 0. It selects which quota entry
     * applies and is stored on each Media. The values 202 and 203 hide the mode-switch and drone
     * buttons.
     */
    private int mFtypetype;

    /**
     * Latest compass azimuth in degrees, in the range 0 to under 360. It is recomputed on every
     * sensor event and read by the shutter, the watermark, the map sector and the video track.
     */
    private double mAzimuthDeg;
    /**
     * Per-record media folder, built as gallery set dir + /media/ + record id and created in
     * onCreate. Photos and videos are written directly into it.
     */
    private String mGalleryDir;
    private String mGallerySetDir;
    private String mGalleryId;
    private String mGalleryName;
    private String mGalleryShape;
    private int mGalleryType;
    private String mBizId;
    private int mTaskState;
    private View mAzimuthView;
    private TextView mAzimuthTv;
    private Camera2Container mContainer;
    private View mBackView;

    private MapView mMapView;
    private ViewGroup mMapLayout;
    private PicMapManager mPicMapManager;
    private int mMapType;
    private MyLocationOverlay m_myLocationOverlay;

    private View mHeaderBar;
    private View mRightBar;

    private SensorManager sm;
    private Sensor accelerometerSensor, magneticFieldSensor, orientationSensor;

    private String placeType;

    private String imgName;

    private OrientationEventListener orientationEventListener;

    private String mSaveRoot;//工程跟路径

    /**
     * Current capture mode. The mode button toggles it, and the volume keys read it to decide
     * which shutter to press.
     */
    private boolean mIsRecordMode = false;//是否是录频模式
    private boolean isRecording = false;
    private String videoName; //视频命名
    private String updateTime = "";
    //计时
    private long startTime;
    /**
     * startTime and endTime hold the previous and the current record-button press times in
     * milliseconds. They are used to drop presses that come less than one second apart.
     */
    private long endTime;

    /**
     * Sent back as the hasOperate extra by the cancel button and by the back key.
     */
    private boolean hasOperate = false;//用来判断拍照页面是否有操作

    /**
     * mMedia is the most recently built record, and mMediaList collects every Media inserted
     * during this session.
     */
    private Media mMedia = null;
    private List<Media> mMediaList = new ArrayList<Media>();

    /**
     * Becomes true after the first media insert and decides what the back control and the
     * thumbnail return. The thumbnail does nothing while it is false.
     */
    private boolean mIsAddNew = false;

    private View gpsInfoLayout;
    private TextView tv_satellite;
    private ImageView iv_satellite;
    private GpsUtils mGpsUtils;
    private int droneNum;

    /**
     * Fix taken when a recording starts. The video's Media uses these values rather than the fix
     * at stop time.
     */
    double latStart = 0;
    double lonStart = 0;

    /**
     * Last fix from the overlay. It is refreshed by the location callback, by each sensor update
     * and by each shutter press, and it is used for photo coordinates, altitude and the map
     * sector.
     */
    private Location mCurLocation;//当前位置

    private LocationManager lm;
    private Criteria criteria;

    private GpsUtils.OnSatelliteListener mOnSatelliteListener;

    private String userName = "";

    //图斑字段
    private Map<String, String> tubanFieldKeyValue = new HashMap<String, String>();
    /**
     * Guards the photo shutter against a second capture while one is in progress. It is set before
     * the location checks and cleared on each early return, on a null bitmap and at the end of
     * onTakePictureEnd.
     */
    private boolean isTaking = false;

    /**
     * Time of the last volume-key press, used for the one-second debounce in onKeyDown.
     */
    private long preVolumeTime = 0;
    private OrientationInfo orientationInfo = new OrientationInfo();

    /**
     * Latest accelerometer and magnetic vectors. Both start as zero vectors and stay that way
     * until each sensor reports.
     */
    private float[] aValues = new float[3];
    private float[] mValues = new float[3];

    /**
     * Track of the current recording. setVideoLocation fills it, and onAnimtionEnd serializes it
     * into the video Media's videorecord.
     */
    private VideoLocation videoLocation;
    /**
     * Count of track points in the current video. A value of 0 means the next setVideoLocation
     * call starts a new VideoLocation.
     */
    private int m_position = 0;
    private List<Integer> mTimeItems = new ArrayList<>();

    private SimpleDateFormat timeSdf;
    private int orientation;

    private int photoNum;
    private int videoNum;
    private String dbPath;
    /**
     * Record area: the shape's area from MapUtil divided by 666.66. It is matched against the
     * PhotoConfig area ranges for the drone quota, and it stays 0 when no record row is found.
     */
    private double area;

    /**
     * Reads the Intent, resolves the database path and loads the record row before any view setup,
     * because initView reads taskInfo and initMapView draws mGalleryShape. The init calls then run
     * in a fixed order: initMapView creates mPicMapManager, which initLocation needs, and
     * refreshMode needs the views that initView finds.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_self_camera2);

        mApp = (SurveyApp) getApplication();
        mContext = this;
        Intent intent = getIntent();
        requestCode = intent.getIntExtra("request_code", -1);
        mFromTag = intent.getIntExtra(EXTRA_FROM_TAG, 0);
        mGallerySetDir = intent.getStringExtra(EXTRA_GALLERY_SET_DIR);
        mGalleryId = intent.getStringExtra(EXTRA_GALLERY_ID);
        mGalleryName = intent.getStringExtra(EXTRA_GALLERY_NAME);
        // Gallery type defaults to 909 when absent. Only the value 908 turns mNeedRecord off.
        mGalleryType = intent.getIntExtra(EXTRA_GALLERY_TYPE, 909);
        mIsRecordMode = intent.getBooleanExtra(EXTRA_IS_RECORD_MODE, false);
        mMapType = intent.getIntExtra(EXTRA_MAP_TYPE, 1);
        mBizId = StringUtil.getString(intent.getStringExtra(EXTRA_BIZID), "");
        mTaskState = intent.getIntExtra(EXTRA_TASK_STATE, 0);
        mFtypetype = intent.getIntExtra(EXTRA_F_TYPE_TYPE, 0);
        mNeedRecord = (908 == mGalleryType) ? false : true;
        droneNum = intent.getIntExtra(EXTRA_DRONE_NUM, 0);
        photoNum = intent.getIntExtra(EXTRA_PHOTO_NUM, 0);
        videoNum = intent.getIntExtra(EXTRA_VIDEO_NUM, 0);
        // Shooter name comes from the rname entry of the user preferences, or is empty if missing,
        // and is stored on each Media.
        userName = mContext.getSharedPreferences("user", Context.MODE_PRIVATE).getString("rname", "");

        taskInfo = (ConfigTaskInfo) getIntent().getSerializableExtra(EXTRA_CONFIG_TASK_INFO);
        // The path extra is read with getSerializableExtra and turned into text with
        // String.valueOf, so any serializable value is accepted. When the extra is absent, the
        // path falls back to the default below.
        if (getIntent().hasExtra(EXTRA_DB_PATH) && getIntent().getSerializableExtra(EXTRA_DB_PATH) != null) {
            dbPath = String.valueOf(getIntent().getSerializableExtra(EXTRA_DB_PATH));
        }

        // A missing id only shows a toast and execution continues. The folder and query below are
        // then built from the text null that string concatenation and String.valueOf produce.
        if (TextUtils.isEmpty(mGalleryId)) {
            ToastUtil.showMsg(mContext, "图斑编号为NULL!");
        }
        mGalleryDir = mGallerySetDir + File.separator + "media" + File.separator + mGalleryId;
        FileUtil.mkDirs(mGalleryDir);
        timeSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // Default path is CONFIG_TASK_PATH/<f_tablename>.db, and the same rule is repeated in the
        // drone branch of onClick.
        if (TextUtils.isEmpty(dbPath)) {
            dbPath = SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db";
        }
        // The table's field definitions are handed to the data manager, which is used for every
        // later read, count and insert.
        List<TaskField> taskFields = new ConfigTaskHelper(dbPath)
                .getTaskFieldsByTableName(TaskField.class, taskInfo.f_tablename);
        dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(this, dbPath, taskInfo.f_tablename,
                taskFields);
        // The record is looked up by f_id, with single quotes in the id doubled so that id a'b
        // becomes the SQL literal 'a''b'. Only the first returned row is used.
        List<ConfigTaskTuban> datas = dataManager.selectDatas("select * from " + taskInfo.f_tablename
                + " where f_id  =  '" + String.valueOf(mGalleryId).replace("'", "''") + "'", mStrErr);
        if (datas != null && datas.size() > 0) {
            //选择该图斑
            this.taskTuban = datas.get(0);
            // Only f_id and the two shape columns are copied into the map, each as String.valueOf
            // of the field value. A null value is therefore stored as the text null.
            tubanFieldKeyValue.clear();
            for (TaskField taskField : taskTuban.getTaskFields()) {
                if (taskField.f_fieldname.equals(F_ID)) {
                    tubanFieldKeyValue.put(F_ID, String.valueOf(taskField.getValue()));
                    continue;
                }
                if (taskField.f_fieldname.equals(F_SHAPE)) {
                    tubanFieldKeyValue.put(F_SHAPE, String.valueOf(taskField.getValue()));
                    continue;
                }
                if (taskField.f_fieldname.equals(F_SHAPE1)) {
                    tubanFieldKeyValue.put(F_SHAPE1, String.valueOf(taskField.getValue()));
                }
            }
            // Picks f_shape1 unless it is empty or the text null in any case, and otherwise falls
            // back to f_shape. This covers the null text that String.valueOf produces for a
            // missing value.
            mGalleryShape = !TextUtils.isEmpty(tubanFieldKeyValue.get(F_SHAPE1))
                    && !"null".equalsIgnoreCase(tubanFieldKeyValue.get(F_SHAPE1))
                    ? tubanFieldKeyValue.get(F_SHAPE1) : tubanFieldKeyValue.get(F_SHAPE);
            area = MapUtil.getArea(mGalleryShape);
            // Example: a shape area of 6666.6 gives 10.0, which is the value the drone quota
            // ranges are matched against.
            area = area / 666.66;
        }
        initSensors();
        initView();
        initClick();
        initMapView();
        initLocation();
        initGps();

        mSaveRoot = "test";

        // Applies the initial mode taken from EXTRA_IS_RECORD_MODE.
        refreshMode(mIsRecordMode);
        startOrientationChangeListener();

    }

    /**
     * Routes the system back action through the back control so both produce the same result
     * Intent.
     */
    @Override
    public void onBackPressed() {
        mBackView.callOnClick();
    }

    /**
     * Looks up the three sensors but does not register them; registSensor does that from onResume.
     * A sensor the device lacks leaves its field null, and registSensor skips it.
     */
    private void initSensors() {
        //获取传感器管理服务
        sm = (SensorManager) getSystemService(SENSOR_SERVICE);
        //加速传感器
        accelerometerSensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        //地磁场传感器
        magneticFieldSensor = sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        //方向传感器
        orientationSensor = sm.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        // The sensors are registered in onResume and unregistered in onPause.
    }

    /**
     * Releases what setup acquired: the sensor listener, then the map sector and location, then
     * the satellite listener. The requested orientation is reset to portrait as the activity goes
     * away.
     */
    @Override
    protected void onDestroy() {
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
            mGpsUtils.removeOnSatelliteListener(mOnSatelliteListener);

        }
        m_myLocationOverlay = null;

        ActivityCollector.removeActivity(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Stops every listener that onResume starts, so nothing updates the views while the activity
     * is in the background.
     */
    protected void onPause() {
        if(orientationEventListener!=null){
            orientationEventListener.disable();
        }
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

    /**
     * Each listener is guarded by a null check, because initLocation can leave m_myLocationOverlay
     * null. onCreate has already run before the first onResume.
     */
    protected void onResume() {
        if (m_myLocationOverlay != null) {
            m_myLocationOverlay.enableCompass();
            m_myLocationOverlay.addListener();
        }
        if (orientationEventListener != null) {
            orientationEventListener.enable();
        }

        if (mGpsUtils != null) {
            mGpsUtils.addSatelliteListener();
        }
        if (sm != null) {
            registSensor();
        }

        super.onResume();
    }

    /**
     * Every button except the back control is handled by this activity's onClick, which switches
     * on the view id.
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

        // Both branches set RESULT_OK with the origin tag and the record id. RESULT_IS_ADD and
        // RESULT_IS_SHOW_GALLERY_DETAIL both equal mIsAddNew, so the caller opens the record
        // detail only after something was added.
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mIsAddNew) {
                    Intent intent = new Intent();
                    intent.putExtra(ConfigTaskSelfCameraActivity.RESULT_FROM_TAG, mFromTag);
                    intent.putExtra(ConfigTaskSelfCameraActivity.RESULT_IS_ADD, mIsAddNew);
                    intent.putExtra(ConfigTaskSelfCameraActivity.RESULT_GALLERY_ID, mGalleryId);
                    intent.putExtra(ConfigTaskSelfCameraActivity.RESULT_IS_SHOW_GALLERY_DETAIL, false);
                    setResult(RESULT_OK, intent);
                    finish();
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra(ConfigTaskSelfCameraActivity.RESULT_FROM_TAG, mFromTag);
                intent.putExtra(ConfigTaskSelfCameraActivity.RESULT_IS_ADD, mIsAddNew);
                intent.putExtra(ConfigTaskSelfCameraActivity.RESULT_GALLERY_ID, mGalleryId);
                intent.putExtra(ConfigTaskSelfCameraActivity.RESULT_IS_SHOW_GALLERY_DETAIL, true);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        // Container callbacks during recording. setLocation appends a track point, and stop ends
        // recording through stopRecord so that the button and the flag are reset too.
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
     * Finds every view and sets the initial visibility. The header bar and the camera-switch
     * button start hidden.
     */
    private void initView() {
        mHeaderBar = findViewById(R.id.camera_header_bar);
        mHeaderBar.setVisibility(View.GONE);
        mRightBar = findViewById(R.id.camera_right_bar);
        mContainer = (Camera2Container) findViewById(R.id.container);
        mMapLayout = (ViewGroup) findViewById(R.id.activity_selfcamera_map_layout);
        mContainer.setMaxTimeLength(15500);
        mContainer.setMaxPicSize(1024);
        btnThumbnailLayout = (LinearLayout) findViewById(R.id.btn_thumbnail_layout);
        mThumbView = (ImageView) findViewById(R.id.btn_thumbnail);
        mVideoIconView = (ImageView) findViewById(R.id.videoicon);
        mVideoIconView.setVisibility(View.GONE);
        btn_call_uav = findViewById(R.id.btn_call_uav);
        mCameraShutterButton = (ImageButton) findViewById(R.id.btn_shutter_camera);
        mRecordShutterButton = (ImageButton) findViewById(R.id.btn_shutter_record);
        mSwitchModeView = (ImageView) findViewById(R.id.btn_switch_mode);
        mSwitchCameraView = (ImageView) findViewById(R.id.btn_switch_camera);
        mSwitchCameraView.setVisibility(View.GONE);
        mFlashView = (ImageView) findViewById(R.id.btn_flash_mode);
        mSettingView = (ImageView) findViewById(R.id.btn_other_setting);
        mImgFrame = (RelativeLayout) findViewById(R.id.img_frame);
        mImgPreview = (ImageView) findViewById(R.id.img_preview);
        mBarBottom = (LinearLayout) mImgFrame.findViewById(R.id.bar_bottom);
        mTextdel = (TextView) mBarBottom.findViewById(R.id.txt_del);
        mTextSave = (TextView) mBarBottom.findViewById(R.id.txt_save);
        mTextCancel = (TextView) mBarBottom.findViewById(R.id.txt_cancel);

        mBackView = findViewById(R.id.activity_selfcamera_back);
        mAzimuthView = findViewById(R.id.activity_selfcamera_azimuth);
        mAzimuthTv = (TextView) findViewById(R.id.activity_selfcamera_azimuth_tv);
        gpsInfoLayout = findViewById(R.id.activity_selfcamera_gpsinfo);
        tv_satellite = (TextView) findViewById(R.id.activity_selfcamera_tv_satellite);
        iv_satellite = (ImageView) findViewById(R.id.activity_selfcamera_iv_satellite);

        // Types 202 and 203 hide both the mode switch and the drone button. Tasks for which
        // isGdzldj or isGdhc is true keep the mode switch but make the drone button INVISIBLE,
        // which keeps its layout space. An f_remark of gzlq hides both, and anything else shows
        // both.
        if (mFtypetype == 202 || mFtypetype == 203) {
            mSwitchModeView.setVisibility(View.GONE);
            btn_call_uav.setVisibility(View.GONE);
        } else if (taskInfo != null && (taskInfo.isGdzldj() || taskInfo.isGdhc())) {
            mSwitchModeView.setVisibility(View.VISIBLE);
            btn_call_uav.setVisibility(View.INVISIBLE);
        } else if(taskInfo != null && "gzlq".equals(taskInfo.f_remark)){
            mSwitchModeView.setVisibility(View.GONE);
            btn_call_uav.setVisibility(View.GONE);
        } else {
            mSwitchModeView.setVisibility(View.VISIBLE);
            btn_call_uav.setVisibility(View.VISIBLE);
        }
    }

    /**
     * PicMapManager owns the map view, and the record shape is drawn on it before it is attached
     * to the layout.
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
        // A view can have only one parent, and addView throws on a view that still has one, so any
        // previous parent is detached first.
        if (mMapView.getParent() != null) {
            ((ViewGroup) mMapView.getParent()).removeView(mMapView);
        }
        mMapLayout.addView(mMapView);
    }


    /**
     * Sets up the location overlay that every later fix comes from. If PicMapManager offers no
     * overlay, the method toasts and returns, leaving m_myLocationOverlay null, which the shutters
     * treat as having no fix.
     */
    private void initLocation() {

        lm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

        criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false); // 设定是否需要得到方位信息
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        lm.getBestProvider(criteria, true);

        m_myLocationOverlay = mPicMapManager.getMyLocationOverlay();
        if (m_myLocationOverlay == null) {
            Toast.makeText(mContext, "请先定位再拍照", Toast.LENGTH_SHORT).show();
            return;
        }
        // The overlay tracks position without drawing its own marker; the map shows position
        // through the sector overlay instead.
        m_myLocationOverlay.setIsShow(false);
        m_myLocationOverlay.enableMyLocation();
        // When a fix is already available, the map centres on it and the sector is drawn at once
        // instead of waiting for the first sensor event.
        if (m_myLocationOverlay.getMyLocation() != null) {
            mMapView.setFocusPos(mPicMapManager.getMyLocationPos(), 0.5f);
            mCurLocation = m_myLocationOverlay.getLastFix();
            mPicMapManager.addAndUpdateSectorOverlay(mCurLocation.getLongitude(), mCurLocation.getLatitude(), mAzimuthDeg);

        }

        // Keeps mCurLocation current between sensor events. It reads the overlay's last fix rather
        // than the location passed in.
        m_myLocationOverlay.setOnLocationChangedListener(new MyLocationOverlay.OnLocationChangedListener() {
            @Override
            public void onLocationChanged(Location location) {
                mCurLocation = m_myLocationOverlay.getLastFix();
            }
        });

        mCurLocation = m_myLocationOverlay.getLastFix();
    }

    /**
     * All three sensors use SENSOR_DELAY_NORMAL. Every onSensorChanged call recomputes the azimuth
     * and redraws, so this rate sets how often the map sector updates.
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

    //计算方位角
    private double calculateOrientation() {
        // Builds the rotation matrix from the latest accelerometer and magnetic vectors, remaps it
        // for a device held upright, and takes element 0 of getOrientation. That element is the
        // azimuth in radians, in the range -π to π.
        double result = 0;

        float[] values = new float[3];
        float[] R = new float[9];
        float[] outR = new float[9];
        SensorManager.getRotationMatrix(R, null, aValues, mValues);

        // 地球坐标系到手机坐标系进行映射,去掉图像倾斜的影响
        SensorManager.remapCoordinateSystem(R, SensorManager.AXIS_X, SensorManager.AXIS_Z, outR);
        SensorManager.getOrientation(outR, values);

        //将获得的方位角转换成角度
        double azimuth = Math.toDegrees(values[0]);
        // Shifts the angle into 0..360: -90° gives 270 % 360 = 270, and 45° gives 405 % 360 = 45.
        result = (azimuth + 360) % 360; //矫正360度

        return result;
    }

    /**
     * Toggles which shutter button is visible and shows the azimuth readout only in photo mode.
     * The container receives mode 5 for photos and mode 0 for video.
     */
    public void refreshMode(boolean isRecordMode) {
        if (!isRecordMode) {
            mSwitchModeView.setImageResource(R.drawable.btn_shutter_self_video_normal);
            mCameraShutterButton.setVisibility(View.VISIBLE);
            mRecordShutterButton.setVisibility(View.GONE);
            mAzimuthView.setVisibility(View.VISIBLE);
            mContainer.switchMode(5);
            return;
        }

        mSwitchModeView.setImageResource(R.drawable.btn_shutter_self_camera_normal);
        mCameraShutterButton.setVisibility(View.GONE);
        mRecordShutterButton.setVisibility(View.VISIBLE);
        mAzimuthView.setVisibility(View.GONE);
        mContainer.switchMode(0);
    }

    /**
     * Stops the container's recording with this activity as the listener, so onAnimtionEnd then
     * stores the video, and resets the flag and the button. It is called from the record button,
     * the mode switch and the container's stop callback.
     */
    public void stopRecord() {
        mContainer.stopRecord(this);
        isRecording = false;
        mRecordShutterButton.setBackgroundResource(R.drawable.btn_shutter_self_record);
    }

    /**
     * One handler for all buttons, chosen by view id. The photo and record shutters run the same
     * gates: GPS on, the per-type and per-record quota, the 399 cap for zjd tasks, a nonzero fix
     * from both the overlay and the last Location, and a distance check that only warns. Any
     * failed gate toasts and returns without capturing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Returns RESULT_OK carrying only hasOperate, without the record id or the add flag
            // that the back control sends.
            case R.id.txt_cancel:
                saveFile();
                System.out.println("bbbbbbbbbbb");
                Intent i = new Intent();
                i.putExtra("hasOperate", hasOperate);
                setResult(RESULT_OK, i);
                finish();
                System.gc();
                break;
            case R.id.btn_shutter_camera:
                // A capture is still being processed; isTaking is cleared in onTakePictureEnd.
                if (isTaking) {
                    ToastUtil.showMsg(mContext, "正在处理,请稍后重试!");
                    return;
                }

                if (!PhoneUtil.isGPSOpen(mContext)) {
                    ToastUtil.showMsg(mContext, "GPS未开启！");
                    return;
                }

                // The quota applies only when f_pic_isdefault is 0 and a config is present. Text
                // starting with { is a GroupMediaConfig object holding the list plus an optional
                // total maximum, and any other text is a bare array of AutoMediaConfig.
                if (taskInfo != null && taskInfo.f_pic_isdefault == 0 && !TextUtils.isEmpty(taskInfo.f_pic_config)) {
                    List<AutoMediaConfig> configs = null;
                    GroupMediaConfig config = null;
                    if (taskInfo.f_pic_config.startsWith("{")) {
                        config = JSON.parseObject(taskInfo.f_pic_config, GroupMediaConfig.class);
                        configs = config.getConfig();
                    } else {
                        configs = JSON.parseArray(taskInfo.f_pic_config, AutoMediaConfig.class);
                    }
                    // The limit is amount, or the second comma part of amountOnce when there is
                    // one: amountOnce 1,5 gives 5. With 5 media of this type already stored, 5 >=
                    // 5 blocks the shot. The limit text must parse as an int, or parseInt throws.
                    for (AutoMediaConfig item : configs) {
                        if (item.getTypetype() == mFtypetype) {
                            String number = item.getAmount();
                            if (!TextUtils.isEmpty(item.getAmountOnce())) {
                                String[] amountA = item.getAmountOnce().split(",");
                                if (amountA.length > 1) {
                                    number = amountA[1];
                                }
                            }
                            String[] param = new String[] { mGalleryId, String.valueOf(mFtypetype) };
                            int mediaNum = dataManager.getMediaNum("f_galleryid=? and f_typetype=?", param, mStrErr);
                            if (mediaNum >= Integer.parseInt(number)) {
                                Toast.makeText(mContext,
                                        "当前类型最多拍摄" + number + "张照片和视频，无法继续拍照！",
                                        Toast.LENGTH_LONG).show();
                                return;
                            }

                            // The total cap across all types of this record is checked only when
                            // the object form sets a positive totalMax. The check runs once for
                            // each matching type entry.
                            if (config != null && config.getTotalMax() > 0) {
                                String[] param1 = new String[] { mGalleryId };
                                mediaNum = dataManager.getMediaNum("f_galleryid=? ", param1, mStrErr);
                                if (mediaNum >= config.getTotalMax()) {
                                    Toast.makeText(mContext,
                                            "当前图斑最多拍摄" + config.getTotalMax() + "张照片和视频，无法继续拍照！",
                                            Toast.LENGTH_LONG).show();
                                    return;
                                }
                            }
                        }
                    }
                }

                // For zjd tasks, media of type 201 for this record are capped at 399 regardless of
                // the config. taskInfo is read here directly, so it must not be null.
                if ("zjd".equals(this.taskInfo.f_remark)) {
                    String[] param = new String[] { mGalleryId,
                            String.valueOf(201) };
                    int mediaNum = dataManager.getMediaNum("f_galleryid=? and f_typetype=?", param,
                            mStrErr);
                    if (mediaNum >= 399) {
                        Toast.makeText(mContext,
                                "实地照片最多拍摄" + "399" + "张照片和视频，无法继续拍照！",
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                }

                // Set before the location checks so that a second press is rejected. Each failing
                // check below clears it again.
                isTaking = true;
                // A latitude or longitude of exactly 0 in either source counts as having no fix.
                if (m_myLocationOverlay == null || m_myLocationOverlay.getMyLocation() == null || m_myLocationOverlay.getMyLocation().getLatitudeE6() == 0 ||
                        m_myLocationOverlay.getMyLocation().getLongitudeE6() == 0) {
                    isTaking = false;
                    ToastUtil.showMsg(mContext, "暂未定位到您的位置，请稍后重试！");
                    return;
                }

                mCurLocation = m_myLocationOverlay.getLastFix();
                if (mCurLocation == null || mCurLocation.getLatitude() == 0 ||
                        mCurLocation.getLongitude() == 0) {
                    isTaking = false;
                    ToastUtil.showMsg(mContext, "暂未定位到您的位置，请稍后重试！");
                    return;
                }

                // Measures from the centre point of the record shape to the fix. A distance of
                // 1000 m or more only shows a toast, and the shot still goes ahead.
                if (this.taskTuban != null) {
                    String shape = !TextUtils.isEmpty(tubanFieldKeyValue.get(F_SHAPE1))
                            ? tubanFieldKeyValue.get(F_SHAPE1) : tubanFieldKeyValue.get(F_SHAPE);
                    if (shape != null) {
                        List<GeoPoint> listPoints = MapUtil.getListPoints(shape);
                        GeoPoint centerGeoPos = PointUtil.getCenterGeoPos(listPoints);
                        if (centerGeoPos != null) {
                            if (mCurLocation != null) {
                                GeoPoint g2 = PubDef
                                        .MapPosToGeoPoint(new MapPos(mCurLocation.getLongitude(),
                                                mCurLocation.getLatitude()));
                                float meters = Spatialcalculate.toMeters(centerGeoPos, g2);
                                if (meters >= 1000) {
                                    Toast.makeText(mContext,
                                            "拍摄点已超过您勾绘的地块范围" + 1 + "公里！", 0)
                                            .show();
                                }
                            }
                        }
                    }
                }
                // The shutter stays unclickable until onTakePictureEnd makes it clickable again.
                mCameraShutterButton.setClickable(false);
                // The file name is <record id>_<millis>.jpg. txt_del later deletes the file with
                // this same name.
                imgName = mGalleryId + "_" + System.currentTimeMillis() + ".jpg";

                mContainer.setmPlaceType(placeType);
                mContainer.setRootPath(mGalleryDir + File.separator);

                // Watermark coordinates use five decimals rounded half-up, so 116.4012356 prints
                // as 116.40124. The second line joins the formatted azimuth and the current time.
                DecimalFormat df = new DecimalFormat("#.00000");
                df.setRoundingMode(RoundingMode.HALF_UP);
                String tip1 = "Lon:" + df.format(mCurLocation.getLongitude()) + "，Lat:"
                        + df.format(mCurLocation.getLatitude());
                String tip2 = Constant.formatAzimuth(mAzimuthDeg) + "，"
                        + TimeUtil.stampToDate(System.currentTimeMillis());
                mContainer.setWordWaterMark(tip1, tip2);

                // Capture runs asynchronously, and its result arrives in onTakePictureEnd.
                mContainer.takePicture(this, imgName);
                break;
            // Flash cycles ON → OFF → AUTO → TORCH → ON, and each step switches the icon to match.
            case R.id.btn_flash_mode:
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
            case R.id.btn_other_setting:
                mContainer.setWaterMark();
                break;
            case R.id.btn_switch_mode:

                // Leaving video mode first stops the container's recording, so no recording
                // carries on into photo mode.
                if (mIsRecordMode) {
                    stopRecord();
                }
                mIsRecordMode = !mIsRecordMode;
                refreshMode(mIsRecordMode);
                break;
            case R.id.btn_switch_camera:
                mContainer.switchCamera();
                break;
            case R.id.btn_thumbnail_layout: {
                // The thumbnail does nothing until a media item has been added. After that it
                // returns like the back control, with the detail shown.
                if (!mIsAddNew) {

                    return;
                }

                Intent intent = new Intent();
                intent.putExtra(ConfigTaskSelfCameraActivity.RESULT_FROM_TAG, mFromTag);
                intent.putExtra(ConfigTaskSelfCameraActivity.RESULT_IS_ADD, mIsAddNew);
                intent.putExtra(ConfigTaskSelfCameraActivity.RESULT_GALLERY_ID, mGalleryId);
                intent.putExtra(ConfigTaskSelfCameraActivity.RESULT_IS_SHOW_GALLERY_DETAIL, true);
                setResult(RESULT_OK, intent);
                finish();

                break;
            }
            case R.id.txt_save:
                saveFile();

                break;

            // Finds the drone maximum for the record's area, compares it with droneNum, works out
            // a display name for the record and hands off to UAVutil.
            case R.id.btn_call_uav:
                if (!(mApp.getPhotoConfigs() != null
                        && mApp.getPhotoConfigs().size() > 0)) {
                    ToastUtil.showMsgInCenterLong(mContext, "未获取到无人机拍照数目配置，无法拍照！");
                    break;
                }

                // The first PhotoConfig whose range holds area wins, and a negative areamax means
                // no upper bound. With ranges [0,10)→2 and [10,-1)→5, an area of 12 gives 5. If no
                // range matches, droneMax stays 0, and any droneNum, including 0, hits the limit.
                int droneMax = 0;
                Iterator<PhotoConfig> iterator = mApp.getPhotoConfigs()
                        .iterator();
                while (iterator.hasNext()) {
                    PhotoConfig phoConfi = iterator.next();
                    if (area >= phoConfi.getAreamin()
                            && (area < phoConfi.getAreamax() || phoConfi.getAreamax() < 0)) {
                        droneMax = phoConfi.getDronemax();
                        break;
                    }
                }

                if (droneNum >= droneMax) {
                    ToastUtil.showMsgInCenterLong(mContext,
                            "已达到无人机拍照数目上线，无法继续拍照！");
                    break;
                }

                mApp.getUserName();
                mApp.getSurveyLogic().getSession();
                // aName is the field whose text identifies the record. It comes from the list
                // field name in f_configinfo, else from the first LIST group entry in the table's
                // group metadata, else from a fixed default chosen by f_remark.
                String aName = null;
                if (this.taskInfo != null) {
                    if (!TextUtils.isEmpty(taskInfo.f_configinfo)) {
                        try {
                            ListShowConfigInfo configInfo = JSON
                                    .parseObject(taskInfo.f_configinfo, ListShowConfigInfo.class);
                            if (configInfo != null && configInfo.getList() != null) {
                                aName = configInfo.getList().getFieldname();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Same default database path as onCreate, used in case dbPath is still
                        // empty.
                        if (TextUtils.isEmpty(dbPath)) {
                            dbPath = SurveyApp.CONFIG_TASK_PATH + File.separator
                                    + taskInfo.f_tablename + ".db";
                        }
                        ConfigTaskGroupHelper helper = ConfigTaskGroupFactory.getFactory()
                                .getConfigTaskGroupHelper(dbPath, taskInfo.f_tablename);
                        if (helper != null && helper.checkGroupExist()) {

                            List<TaskGroupInfo> infos = helper
                                    .getTaskGroupInfosByGroupCodeWithOrderAsc(GroupCode.LIST);
                            if (CollectionUtil.isNotEmpty(infos)) {
                                aName = infos.get(0).f_filedname;
                            }
                        }
                    }

                }

                if (TextUtils.isEmpty(aName)) {
                    if ("zjd".equals(this.taskInfo.f_remark)) {
                        aName = "f_tbbh";
                    } else {
                        aName = "f_tbmc";
                    }
                }

                // Uses the record's display text for that field. The text stays empty when the
                // record or the field is missing.
                String an = "";
                if (taskTuban != null) {
                    List<TaskField> taskFields = taskTuban.getTaskFields();
                    for (TaskField taskField : taskFields) {
                        if (taskField.f_fieldname.equals(aName)) {
                            an = taskField.getShowText();
                            break;
                        }
                    }
                }

                // Once UAVutil has handed over to the drone app, the callback runs the back
                // control, which finishes this activity with the usual result.
                UAVutil.callUAV(this, mGalleryId, mGalleryShape,
                        String.valueOf(mFtypetype), an, taskInfo, new UAVutil.AfterGotoApp() {
                            @Override
                            public void afterGotoApp() {
                                mBackView.callOnClick();
                            }
                        });
                break;

            case R.id.txt_del:
                // Deletes the last photo's file by name and returns to the camera view by showing
                // the container and bars and hiding the preview frame.
                File imgFile = new File(mGalleryDir + File.separator + imgName);
                imgFile.delete();
                mContainer.setVisibility(View.VISIBLE);
                mHeaderBar.setVisibility(View.VISIBLE);
                mRightBar.setVisibility(View.VISIBLE);
                mImgFrame.setVisibility(View.GONE);
                break;
            case R.id.btn_shutter_record:
                if (!PhoneUtil.isGPSOpen(mContext)) {
                    ToastUtil.showMsg(mContext, "GPS未开启！");
                    return;
                }
                // Presses less than one second after the previous press are ignored, and an
                // ignored press still moves startTime. For presses at T, T+600 and T+1200 ms, only
                // the first one acts.
                endTime = System.currentTimeMillis();
                Log.i(TAG, "onClick: " + (endTime - startTime));
                if (endTime - startTime < 1000) { //两次操作间隔小于1秒时忽略
                    startTime = endTime;
                    return;
                }
                startTime = endTime;
                // Starting a recording runs the same gates as the photo shutter, but without the
                // isTaking flag.
                if (!isRecording) {
                    if (taskInfo != null && taskInfo.f_pic_isdefault == 0 && !TextUtils.isEmpty(taskInfo.f_pic_config)) {
                        List<AutoMediaConfig> configs = null;
                        GroupMediaConfig config = null;
                        if (taskInfo.f_pic_config.startsWith("{")) {
                            config = JSON.parseObject(taskInfo.f_pic_config, GroupMediaConfig.class);
                            configs = config.getConfig();
                        } else {
                            configs = JSON.parseArray(taskInfo.f_pic_config, AutoMediaConfig.class);
                        }
                        for (AutoMediaConfig item : configs) {
                            if (item.getTypetype() == mFtypetype) {
                                String number = item.getAmount();
                                if (!TextUtils.isEmpty(item.getAmountOnce())) {
                                    String[] amountA = item.getAmountOnce().split(",");
                                    if (amountA.length > 1) {
                                        number = amountA[1];
                                    }
                                }
                                String[] param = new String[] { mGalleryId,
                                        String.valueOf(mFtypetype) };
                                int mediaNum = dataManager.getMediaNum(
                                        "f_galleryid=? and f_typetype=?", param, mStrErr);
                                if (mediaNum >= Integer.parseInt(number)) {
                                    Toast.makeText(mContext,
                                            "当前类型最多拍摄" + number + "张照片和视频，无法继续拍照！",
                                            Toast.LENGTH_LONG).show();
                                    return;
                                }

                                if (config != null && config.getTotalMax() > 0) {
                                    String[] param1 = new String[] { mGalleryId };
                                    mediaNum = dataManager.getMediaNum("f_galleryid=? ", param1,
                                            mStrErr);
                                    if (mediaNum >= config.getTotalMax()) {
                                        Toast.makeText(mContext,
                                                "当前图斑最多拍摄" + config.getTotalMax()
                                                        + "张照片和视频，无法继续拍照！",
                                                Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                }
                            }
                        }
                    }
                    if ("zjd".equals(this.taskInfo.f_remark)) {
                        String[] param = new String[] { mGalleryId,
                                String.valueOf(201) };
                        int mediaNum = dataManager.getMediaNum("f_galleryid=? and f_typetype=?",
                                param, mStrErr);
                        if (mediaNum >= 399) {
                            Toast.makeText(mContext,
                                    "实地照片最多拍摄" + "399" + "张照片和视频，无法继续拍照！",
                                    Toast.LENGTH_LONG).show();
                            return;
                        }
                    }

                    if (m_myLocationOverlay == null || m_myLocationOverlay.getMyLocation() == null || m_myLocationOverlay.getMyLocation().getLatitudeE6() == 0 ||
                            m_myLocationOverlay.getMyLocation().getLongitudeE6() == 0) {
                        ToastUtil.showMsg(mContext, "暂未定位到您的位置，请稍后重试！");
                        return;
                    }

                    mCurLocation = m_myLocationOverlay.getLastFix();
                    if (mCurLocation == null || mCurLocation.getLatitude() == 0 ||
                            mCurLocation.getLongitude() == 0) {
                        ToastUtil.showMsg(mContext, "暂未定位到您的位置，请稍后重试！");
                        return;
                    }

                    //判断该点是否在地块范围内
                    if (this.taskTuban != null) {
                        String shape = !TextUtils.isEmpty(tubanFieldKeyValue.get(F_SHAPE1))
                                ? tubanFieldKeyValue.get(F_SHAPE1) : tubanFieldKeyValue.get(F_SHAPE);
                        if (shape != null) {
                            List<GeoPoint> listPoints = MapUtil.getListPoints(shape);
                            GeoPoint centerGeoPos = PointUtil.getCenterGeoPos(listPoints);
                            if (centerGeoPos != null) {
                                if (mCurLocation != null) {
                                    GeoPoint g2 = PubDef
                                            .MapPosToGeoPoint(new MapPos(mCurLocation.getLongitude(),
                                                    mCurLocation.getLatitude()));
                                    float meters = Spatialcalculate.toMeters(centerGeoPos, g2);
                                    if (meters >= 1000) {
                                        Toast.makeText(mContext,
                                                "拍摄点已超过您勾绘的地块范围" + 1 + "公里！", 0)
                                                .show();
                                    }
                                }
                            }
                        }
                    }

                    // updateTime and videoName use the same millis. The video is named <record
                    // id>_<millis>.mp4 in the record folder, and any existing file with that name
                    // is removed first.
                    long time = System.currentTimeMillis();
                    updateTime = timeSdf.format(new Date(time));
                    videoName = mGalleryId + "_" + time + ".mp4";
                    deleteSameFile();
                    // The start fix is kept for the video's Media, which is built only after
                    // recording stops.
                    latStart = mCurLocation.getLatitude();
                    lonStart = mCurLocation.getLongitude();
                    // Recording state follows the container's result. Setting m_position to 0
                    // makes the first setVideoLocation callback start a new track.
                    isRecording = mContainer.startRecord(mGalleryDir, videoName);
                    if (isRecording) {
                        m_position = 0;
                        mRecordShutterButton.setBackgroundResource(R.drawable.btn_shutter_recording);
                    } else {
                        ToastUtil.showMsg(this, "抱歉，暂无法录制视频！");
                    }

                } else {
                    stopRecord();
                }

                break;
        }
    }

    /**
     * Scales the view from 0 to full size about its centre while fading it in, over 100 ms, as
     * visual feedback for the shutter.
     */
    private void scaleAnimate(View view) {
        ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1f);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setDuration(100);
        view.startAnimation(animationSet);
    }

    /**
     * Container callback after a recording ends. With isRecord set and a bitmap present, it builds
     * the video Media, writes metadata into the MP4 and inserts the row. With no bitmap nothing
     * happens, and a call without isRecord only hides the video badge.
     */
    @Override
    public void onAnimtionEnd(Bitmap bitmap, boolean isRecord, BigDecimal speed, int degree, String spkzxx) {
        // Reverses the rotation sense: 90 becomes 270, and both 0 and 360 become 0. The result is
        // used as the azimuth only when the track has no points.
        degree = (360 - degree) % 360;
        if (bitmap != null) {
            if (isRecord) {
                // Sets the track's end time before the track is serialized below.
                stopTimedMessage();
                mThumbView.setImageBitmap(bitmap);
                mVideoIconView.setVisibility(View.VISIBLE);
                long mDateTaken = System.currentTimeMillis();

                // Each video gets a fresh random UUID as its id, which is reused in the server
                // path and the MP4 metadata.
                mMedia = new Media();

                mMedia.setId(UUID.randomUUID().toString());
                mMedia.setGalleryOrDailyTaskId(mGalleryId);
                mMedia.setLocalPath(mGalleryDir + File.separator + videoName);
                mMedia.setTime(String.valueOf(mDateTaken));
                mMedia.setType(Media.TYPE_VIDEO);
                mMedia.setVideorecord(changeNotArrayDateToJson(videoLocation));
                // The server path is media/<userId>/<recordId>/<millis>/<type>/<uuid>.mp4, built
                // from the fields just set.
                String serverPath = String.format(Locale.getDefault(), "media/%s/%s/%s/%s/%s.%s",
                        mApp.getUserID(),
                        mGalleryId, mMedia.getTime(), mMedia.getType(), mMedia.getId(),
                        "mp4");
                mMedia.setServerpath(serverPath);
                mMedia.setTypeType(mFtypetype);
                mMedia.setLat(latStart);
                mMedia.setLon(lonStart);

                // Size is stored in kilobytes by integer division of the byte count, so 2,560,000
                // bytes gives 2500.
                if (mMedia.getMediaSize() == 0 && !TextUtils.isEmpty(mMedia.getLocalPath())) {
                    try {
                        mMedia.setMediaSize(FileUtil.getFileSize(mMedia.getLocalPath()) / 1024);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // First hash and check code. Both are taken again after the MP4 metadata save and
                // the EXIF write, which come later and can change the file, so the stored values
                // describe the final bytes.
                try {
                    mMedia.setF_sm3(SM3Utils.getFileSM3(mMedia.getLocalPath()));
                } catch (Exception e) {
                    mMedia.setF_sm3("");
                }

                if (mCurLocation != null) {
                    // Altitude is rounded to two decimals through a float: 52.347 m becomes
                    // round(5234.7) = 5235, and then 52.35.
                    mMedia.setF_jdgd(
                            new BigDecimal(Math.round(mCurLocation.getAltitude() * 100) / 100f));// 高度
                }
                mMedia.setF_zsdm(Common.ZSDM);
                mMedia.setF_psfyj((int) LocationBus.fuyangjiao); //俯仰角
                // 录像时优先使用第一个记录点的方位角
                double angle = degree;
                // The video azimuth is the first track point's angle, or else the adjusted degree.
                // The (int) cast truncates, so 123.9 is stored as 123.
                if (videoLocation != null && videoLocation.itemsList != null
                        && videoLocation.itemsList.size() > 0) {
                    angle = videoLocation.itemsList.get(0).angel;
                }
                mMedia.setAzimuth(String.valueOf((int) angle));
                mMedia.setF_psjd((int) angle);// 方位角
                mMedia.setF_pshgj((int) LocationBus.henggunjiao); //横滚角
                mMedia.setF_psjj(speed);
                // Width and height come from the bitmap that the container passed to this
                // callback.
                mMedia.setF_width(bitmap.getWidth());// 图片宽度
                mMedia.setF_height(bitmap.getHeight());// 图片高度
                mMedia.setF_psry(userName);// 拍摄人员
                mMedia.setF_fjlx(4);// 附件类别
                mMedia.setF_spkzxx(spkzxx);

                mMedia.calAndSetCheckCode(mContext);

                try {
                    // jcodec's MetadataEditor adds keyed entries to the MP4, and save(true)
                    // rewrites the file in place. Failures are only logged, and the Media is still
                    // inserted.
                    MetadataEditor edit = MetadataEditor.createFrom(new File(mMedia.getLocalPath()));
                    Map<String, MetaValue> keyedMeta = edit.getKeyedMeta();
                    keyedMeta.put("id", MetaValue.createString(mMedia.getId()));
                    keyedMeta.put("tbId", MetaValue.createString(mMedia.getGalleryOrDailyTaskId()));
                    keyedMeta.put("type", MetaValue.createString(mMedia.getType() + ""));
                    keyedMeta.put("time", MetaValue.createString(mMedia.getTime()));
                    keyedMeta.put("serverpath", MetaValue.createString(mMedia.getServerpath()));
                    keyedMeta.put("mediasize", MetaValue.createString(mMedia.getMediaSize() + ""));
                    keyedMeta.put("videorecord", MetaValue.createString(mMedia.getVideorecord()));
                    edit.save(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                mMedia.writeIntoExif(mContext, StringUtil.getLong(mMedia.getTime()));
                try {
                    mMedia.setF_sm3(SM3Utils.getFileSM3(mMedia.getLocalPath()));
                } catch (Exception e) {
                    mMedia.setF_sm3("");
                }

                // Final check code, computed after the last hash has been set.
                mMedia.calAndSetCheckCode(mContext);

                // Insert errors go to mStrErr. The Media is still added to the session list, and
                // mIsAddNew is still set.
                dataManager.insertMedia(mMedia, mStrErr);
                mMediaList.add(mMedia);

                // Resets the track counter so that the next recording starts a new VideoLocation.
                m_position = 0;

                //设置添加了图斑
                mIsAddNew = true;

            } else {
                mVideoIconView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Photo counterpart of onAnimtionEnd. Builds the Media for imgName with the current fix, the
     * azimuth and a footprint polygon in front of the shooter, hashes the file, inserts the row
     * and releases the shutter.
     */
    @Override
    public void onTakePictureEnd(Bitmap bitmap, byte[] data, BigDecimal speed, int degree) {

        // A null bitmap is treated as a failed capture: the shutter is unlocked and nothing is
        // stored.
        if (bitmap == null) {
            isTaking = false;
            mCameraShutterButton.setClickable(true);
            return;
        }

        mCameraShutterButton.setClickable(true);
        scaleAnimate(mContainer);
        // The preview and the thumbnail both show the captured bitmap. The camera container stays
        // visible and the header bar stays hidden.
        mImgPreview.setImageBitmap(bitmap);
        mThumbView.setImageBitmap(bitmap);
        mVideoIconView.setVisibility(View.GONE);

        mContainer.setVisibility(View.VISIBLE);
        mHeaderBar.setVisibility(View.GONE);

        long mDateTaken = System.currentTimeMillis();

        mMedia = new Media();
        mMedia.setId(UUID.randomUUID().toString());
        mMedia.setGalleryOrDailyTaskId(mGalleryId);
        mMedia.setLocalPath(mGalleryDir + File.separator + imgName);
        mMedia.setTime(String.valueOf(mDateTaken));
        mMedia.setType(Media.TYPE_PHOTO);
        String serverPath = String.format(Locale.getDefault(), "media/%s/%s/%s/%s/%s.%s",
                mApp.getUserID(),
                mGalleryId, mMedia.getTime(), mMedia.getType(), mMedia.getId(),
                "jpg");
        mMedia.setServerpath(serverPath);
        // The photo azimuth is the live mAzimuthDeg truncated to an int, unlike video, which takes
        // the first track point's angle.
        mMedia.setAzimuth(String.valueOf((int)mAzimuthDeg));

        mMedia.setTypeType(mFtypetype);
        // Without a fix, no coordinates or footprint are set, but the Media is still inserted.
        if (mCurLocation != null) {
            mMedia.setLon(mCurLocation.getLongitude());
            mMedia.setLat(mCurLocation.getLatitude());

            //顺时针旋转(选择照片方向为地摄影方向)
            MapPos myLocationPosMec = com.garralin.cloudquery_leader.app.PubDef.GeoPointToMapPosMec(GeoPointEx.Double2GeoPoint(mMedia.getLon(), mMedia.getLat()));
            //照片范围的顶点
            List<MapPos> poylist = new ArrayList<>();
            // The footprint is built in the projected coordinates returned by GeoPointToMapPosMec,
            // as a rectangle centred 15 units ahead. rotate = 90 - (360 - azimuth) % 360, so an
            // azimuth of 30 gives azi 330 and rotate -240. The centre then lies at offset
            // (15·cos(-240°), 15·sin(-240°)) = (-7.5, 12.99).
            Log.i("shape", "" + myLocationPosMec.getX() + "--" + myLocationPosMec.getY());
            Log.i("shape", "--" + mAzimuthDeg);
            float angle1 = Float.parseFloat(mMedia.getAzimuth());
            double azi = (360 - angle1) % 360;//方位角从0度开始转
            Log.i("shape", "-->" + azi);
            MapPos oldPoint = myLocationPosMec;//旧坐标点
            double r = 15;//单位米
            double r1 = Math.sqrt(125);
            double rotate = 90 - azi;//旋转角度
            //拍摄方向上的中心点
            MapPos pica = new MapPos(oldPoint.getX() + r * Math.cos(Math.toRadians(rotate)), oldPoint.getY() + r * Math.sin(Math.toRadians(rotate)));
            // Corners sit √125 ≈ 11.18 from the centre, at rotate + 63.43° (atan 2), +116.57°,
            // +243.43° and +296.57°. Along the rotate axis that is ±5 and across it ±10, giving a
            // 10 by 20 rectangle with its long side across the view. Each corner is converted back
            // to lon/lat.
            MapPos pic1 = new MapPos(pica.getX() + r1 * Math.cos((rotate + Math.toDegrees(Math.atan(2.0))) / 180 * Math.PI),
                    pica.getY() + r1 * Math.sin((rotate + Math.toDegrees(Math.atan(2.0))) / 180 * Math.PI));
            pic1 = com.garralin.cloudquery_leader.app.PubDef.MapPosMecToPos84(pic1);
            MapPos pic2 = new MapPos(pica.getX() + r1 * Math.cos((rotate + 90 + Math.toDegrees(Math.atan(0.5))) / 180 * Math.PI),
                    pica.getY() + r1 * Math.sin((rotate + 90 + Math.toDegrees(Math.atan(0.5))) / 180 * Math.PI));
            pic2 = com.garralin.cloudquery_leader.app.PubDef.MapPosMecToPos84(pic2);
            MapPos pic3 = new MapPos(pica.getX() + r1 * Math.cos((rotate + 180 + Math.toDegrees(Math.atan(2.0))) / 180 * Math.PI),
                    pica.getY() + r1 * Math.sin((rotate + 180 + Math.toDegrees(Math.atan(2.0))) / 180 * Math.PI));
            pic3 = com.garralin.cloudquery_leader.app.PubDef.MapPosMecToPos84(pic3);
            MapPos pic4 = new MapPos(pica.getX() + r1 * Math.cos((rotate + 270 + Math.toDegrees(Math.atan(0.5))) / 180 * Math.PI),
                    pica.getY() + r1 * Math.sin((rotate + 270 + Math.toDegrees(Math.atan(0.5))) / 180 * Math.PI));
            pic4 = com.garralin.cloudquery_leader.app.PubDef.MapPosMecToPos84(pic4);
            poylist.add(pic1);
            poylist.add(pic2);
            poylist.add(pic3);
            poylist.add(pic4);
            // The corners are listed in order around the rectangle, so the closed ring from getWkt
            // forms a simple polygon.
            String wkt = getWkt(poylist);
            mMedia.setShape(wkt);
        }
        // Hash, check code, EXIF write, then hash and check code again, in the same order as for
        // video, so the stored hash matches the file after the EXIF write.
        try {
            mMedia.setF_sm3(SM3Utils.getFileSM3(this.mMedia.getLocalPath()));
        } catch (Exception e) {
            mMedia.setF_sm3("");
        }

        if (mCurLocation != null) {
            mMedia.setF_jdgd(
                    new BigDecimal(Math.round(mCurLocation.getAltitude() * 100) / 100f));// 高度
        }
        mMedia.setF_zsdm(Common.ZSDM);
        mMedia.setF_psfyj((int) LocationBus.fuyangjiao); //俯仰角
        mMedia.setF_psjd((int) mAzimuthDeg);// 方位角
        mMedia.setF_pshgj((int) LocationBus.henggunjiao); //横滚角
        mMedia.setF_psjj(speed);
        mMedia.setF_width(bitmap.getWidth());// 图片宽度
        mMedia.setF_height(bitmap.getHeight());// 图片高度
        mMedia.setF_psry(userName);// 拍摄人员
        mMedia.calAndSetCheckCode(mContext);

        mMedia.writeIntoExif(mContext, StringUtil.getLong(mMedia.getTime()));

        try {
            mMedia.setF_sm3(SM3Utils.getFileSM3(mMedia.getLocalPath()));
        } catch (Exception e) {
            mMedia.setF_sm3("");
        }

        mMedia.calAndSetCheckCode(mContext);

        // Insert first, then unlock: isTaking is cleared only after the row is written, so no
        // second capture overlaps the insert.
        dataManager.insertMedia(mMedia, mStrErr);
        mMediaList.add(mMedia);

        //设置添加了图斑
        mIsAddNew = true;

        isTaking = false;
    }

    private void saveFile() {
    }

    /**
     * Appends one track point per container callback. When m_position is 0, a new VideoLocation
     * starts with timeinterval 1. A point is added only if the overlay has a location, so while
     * there is no fix each call restarts the track and its start time. E6 integers convert as
     * 116400000 → 116.4, and positions count from 1.
     */
    public void setVideoLocation() {
        if (m_position == 0) {
            videoLocation = new VideoLocation();
            videoLocation.starttime = System.currentTimeMillis();
            videoLocation.timeinterval = 1;
            videoLocation.itemsList = new ArrayList<VideoLocation.Item>();
        }
        if (m_myLocationOverlay != null && m_myLocationOverlay.getMyLocation() != null) {
            VideoLocation.Item item = videoLocation.new Item();
            item.x = (m_myLocationOverlay.getMyLocation().getLongitudeE6() * 1.0) / 1000000;
            item.y = (m_myLocationOverlay.getMyLocation().getLatitudeE6() * 1.0) / 1000000;
            item.angel = mAzimuthDeg;
            m_position++;
            item.position = m_position;

            videoLocation.itemsList.add(item);
        }
    }

    /**
     * Serializes the track as JSON {starttime, endtime, timeinterval, items:[{position, x, y,
     * angel}]}, or returns empty text when no track exists. The null check reads the field, which
     * is the same object the only caller passes in.
     */
    private String changeNotArrayDateToJson(VideoLocation videoLocation) {
        if (ConfigTaskSelfCameraActivity.this.videoLocation == null) {
            return "";
        }
        JSONObject object = new JSONObject();
        try {
            object.put("starttime", videoLocation.starttime);
            object.put("endtime", videoLocation.endtime);
            object.put("timeinterval", videoLocation.timeinterval);
            JSONArray array = new JSONArray();
            for (int i = 0; i < videoLocation.itemsList.size(); i++) {
                JSONObject object1 = new JSONObject();
                object1.put("position", videoLocation.itemsList.get(i).position);
                object1.put("x", videoLocation.itemsList.get(i).x);
                object1.put("y", videoLocation.itemsList.get(i).y);
                object1.put("angel", videoLocation.itemsList.get(i).angel);
                array.put(object1);
            }
            object.put("items", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("test", object.toString());
        return object.toString();
    }

    //视频录制时应该先删除之前的视频
    private void deleteSameFile() {
        // The file is deleted only if it exists, and the result of the delete is not checked.
        File fileTemp = new File(mGalleryDir + File.separator + videoName);
        if (fileTemp.exists()) {
            fileTemp.delete();
        }
    }

    /**
     * Stamps the end time on the current track. It is called when a recording's result arrives,
     * before serialization.
     */
    private void stopTimedMessage() {
        if (this.videoLocation != null) {
            videoLocation.endtime = System.currentTimeMillis();
        }
    }

    /**
     * Closes the ring by repeating the first coordinate, so four corners give five coordinates. An
     * empty list returns null, and otherwise the result is the polygon's WKT text from JTS.
     */
    private String getWkt(List<MapPos> listPos) {
        if (listPos.size() == 0) {
            return null;
        }
        Coordinate[] coordinates = new Coordinate[listPos.size() + 1];

        for (int i = 0; i < listPos.size(); i++) {
            coordinates[i] = new Coordinate(listPos.get(i).getX(), listPos.get(i).getY());
        }
        coordinates[listPos.size()] = coordinates[0];

        GeometryFactory gf = new GeometryFactory();
        //用线性环创建一个面
        Geometry polygon = gf.createPolygon(gf.createLinearRing(coordinates), null);
        Log.i("shape", "-->" + polygon.toText());
        return polygon.toText();
    }

    /**
     * 初始化GPS卫星状态监听
     */
    public void initGps() {
        // The listener added here is removed in onDestroy. onResume and onPause only call
        // addSatelliteListener and removeSatelliteListener on the same GpsUtils.
        mGpsUtils = GpsUtils.getInstance((Activity) mContext);
        mOnSatelliteListener = new GpsUtils.OnSatelliteListener() {
            @Override
            public void onSatelliteChange() {
                // Each satellite change redraws the satellite icon and the count text.
                GpsUtils.refreshSatellite(iv_satellite, tv_satellite);
            }
        };
        mGpsUtils.addOnSatelliteListener(mOnSatelliteListener);
    }

    /**
     * Builds and shows a two-button dialog telling the user they are too far from the plot. Each
     * button calls its listener method when a listener is given, then dismisses the dialog. The
     * views are looked up after show(), because the dialog's layout is set up when it is shown.
     */
    public AlertDialog showDialog(final boolean iszqk, final PlotAreaMgr.onCheckListener onCheckListener) {

        final AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setView(R.layout.plot_area_tip_dialog_layout).create();
        dialog.show();
        TextView contentTv = (TextView) dialog.findViewById(R.id.content_tv);
        TextView okTv = (TextView) dialog.findViewById(R.id.ok_tv);
        TextView reWriteTv = (TextView) dialog.findViewById(R.id.reset_write_tv);
        contentTv.setText("您离地块太远了，请在现场拍摄！");
        reWriteTv.setText("重新拍摄");

        reWriteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCheckListener != null) {
                    onCheckListener.onReWrite();
                }
                dialog.dismiss();
            }
        });

        okTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCheckListener != null) {
                    onCheckListener.onOk();
                }
                dialog.dismiss();
            }
        });
        return dialog;
    }

    private boolean mNeedRecord;

    /**
     * Toast messages for a denied video permission and for a general permission denial; they only
     * show text.
     */
    public void videoCancel() {
        ToastUtil.showMsg(mContext, "请打开该权限,否则无法进行录制视频!");
    }

    public void permissionCancel() {
        ToastUtil.showMsg(mContext, "权限拒绝后,可能导致功能无法正常使用!");
    }

    /**
     * The accelerometer and magnetic vectors are cloned because the framework may reuse the
     * event's array. Every event of any of the three types then recomputes mAzimuthDeg from the
     * stored vectors and refreshes the view.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            aValues = event.values.clone();
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            mValues = event.values.clone();
        } else if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            //绕Z轴转过的角度
            double orientation = event.values[0];

            // Orientation-sensor values above 180 wrap to negative, so 270 becomes -90. On large
            // or bigger screens another 90 is subtracted, giving -180, and the rounded value goes
            // into orientationInfo.x.
            if (orientation > 180) {
                orientation = orientation - 360;
            }

            if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
                orientation = orientation - 90;
            }

            orientationInfo.setX(Math.round(orientation));
            Log.i("--YK-->", "-绕Y轴值->" + event.values[1]);
        }
        mAzimuthDeg = calculateOrientation();
        updateView();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Updates the azimuth text and, when there is a fix, redraws the map sector at the last
     * location with the current azimuth.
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
     * The back key disables orientation listening and sets a result if hasOperate is true, then
     * falls through to the default handling, which leads to onBackPressed and the back control's
     * result. The volume keys act as the shutter for the current mode with a one-second debounce.
     * Presses at T, T+800 and T+1600 ms fire only at T, because every press, whether it fires or
     * not, moves preVolumeTime.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                orientationEventListener.disable();
                if (hasOperate) {
                    Intent i = new Intent();
                    i.putExtra("hasOperate", hasOperate);
                    setResult(RESULT_OK, i);
                }
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                long curVolumeTime = System.currentTimeMillis();
                if (curVolumeTime - preVolumeTime > 1000) {
                    if (mIsRecordMode) {
                        mRecordShutterButton.callOnClick();
                    } else {
                        mCameraShutterButton.callOnClick();
                    }
                }
                preVolumeTime = curVolumeTime;
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Volume key-up is consumed as well, matching onKeyDown, so the volume keys do not change the
     * volume on this screen.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Rounds the device rotation to 0, 90, 180 or 270 and stores it in the orientation field: 100
     * gives 90 and 350 gives 0. ORIENTATION_UNKNOWN (-1), reported when the device lies flat,
     * matches no branch and yields 0.
     */
    private void startOrientationChangeListener() {
        orientationEventListener = new OrientationEventListener(this) {

            @Override
            public void onOrientationChanged(int rotation) {

                Log.i("---->", "--rotation--" + rotation);

                int result = 0;

                if (rotation >= 0 && rotation <= 45) {
                    result = 0;
                } else if (rotation > 45 && rotation <= 135) {
                    result = 90;
                } else if (rotation > 135 && rotation <= 225) {
                    result = 180;
                } else if (rotation > 225 && rotation <= 315) {
                    result = 270;
                } else if (rotation > 315) {
                    result = 0;
                }

                orientation = result;
            }
        };
        // Enabled once here, after which onPause and onResume disable and re-enable it.
        orientationEventListener.enable();
    }

}
