/*
 * Runs a full-screen camera screen that takes one photo, saves it as a JPEG in the caller's
 * directory, and returns its path, media and sub type, index, capture time, heading and
 * coordinates through setResult before finishing. onCreate reads the intent extras, registers two
 * deletion receivers and builds the views. For media type 1 or the problem flag, it also builds a
 * small map, location tracking and compass sensors. Sensor events update mAzimuthDeg and location
 * fixes update mCurLocation, which the heading text, the distance label and the shutter checks
 * read. The shutter calls takePicture and the camera answers in onPictureTaken, which either saves
 * at once or first asks the user to confirm when the fix is stale or the target is over 500 m
 * away.
 */
package com.garralin.cloudquery_leader.camera;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.CrashHandler;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.camera.entity.AzimuthData;
import com.garralin.cloudquery_leader.camera.view.CameraView;
import com.garralin.cloudquery_leader.camera.view.PicCameraContainer;
import com.garralin.cloudquery_leader.camera.view.RotateCircleView;
import com.garralin.cloudquery_leader.location.MyLocationOverlay;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GpsUtils;
import com.garralin.cloudquery_leader.util.ImageUtil;
import com.garralin.cloudquery_leader.util.PhoneUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.LogoffDialog;
import com.garralin.cloudquery_leader.wyjz.util.WyjzUtil;
import com.garralin.mobile.core.StringVector;
import com.garralin.mobile.datasources.CustomOfflineRasterTileDataSource;
import com.garralin.mobile.datasources.CustomOfflineTdtTileDataSource;
import com.garralin.mobile.layers.CustomOfflineTdtTileLayer;
import com.garralin.mobile.layers.RasterTileLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.ui.MapView;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TakePicActivity extends Activity implements Camera.PictureCallback, View.OnClickListener, SensorEventListener {
    private static final String TAG = "TakePicActivity";

    /**
     * Warning codes are chosen in onClick before the shutter fires. onPictureTaken reads them to
     * decide whether a confirmation dialog comes before saving; WARN_NONE saves straight away.
     */
    private static final int WARN_NONE = 0;
    private static final int WARN_LOC_OLD = 1;  //未刷新到位置
    private static final int WARN_DIST_OUT = 2; //距离图斑中心点过远

    //调用方传递参数定义
    public static final String EXTRA_PIC_TYPE = "picType";//照片类型
    public static final String EXTRA_PIC_SUBTYPE = "subType";//照片子类型：1-远景照   2-近景照    3-利用特征
    public static final String EXTRA_PIC_INDEX = "index";//照片索引

    /**
     * Extra keys read in onCreate. The two corrected coordinate extras default to -1 each and
     * become the target point that distance and bearing are measured to.
     */
    public static final String EXTRA_ISPROBLEM = "isProblem";
    public static final String EXTRA_BH = "bh";
    public static final String EXTRA_TASKCODE = "taskcode";
    public static final String EXTRA_MISSION_ID = "missionId";
    public static final String EXTRA_CORRECTED_MISSION_LON = "corrected_mission_lon";
    public static final String EXTRA_CORRECTED_MISSION_LAT = "corrected_mission_lat";
    /**
     * Map type 2 is turned into 1 in onCreate. Types 4 and 5 also decide which of the two path
     * extras below is read.
     */
    public static final String EXTRA_MAP_TYPE = "mapType";
    public static final String EXTRA_ISMYCREATE = "isMyCreate";
    public static final String EXTRA_OFFLINE_MAP_PATH = "offline_map_path";
    public static final String EXTRA_SELF_OFFLINEMAP_PATH = "self_offline_map_path";
    public static final String EXTRA_SAVEDIR = "savedir";

    //返回结果值定义
    public static final String RESULT_MEDIA_TYPE = "media_type";
    /**
     * Keys of the result intent built in onSaveSuccess. The coordinate pair is 0 when no fix was
     * held at save time.
     */
    public static final String RESULT_PIC_PATH = "pic_path";
    public static final String RESULT_PIC_TYPE = "pic_type";
    public static final String RESULT_PIC_INDEX = "pic_index";
    public static final String RESULT_PIC_UPDATETIME = "pic_time";
    public static final String RESULT_PIC_AZIMUTH = "pic_azimuth";
    public static final String RESULT_PIC_LOC_LAT = "pic_lat";
    public static final String RESULT_PIC_LOC_LON = "pic_lon";

    private ImageView iv_flash;
    private ImageView iv_satellite;
    private TextView tv_desc, tv_azimuthInfo, tv_tbbh, tv_tbdist, tv_satellite;
    private LinearLayout tbInfoLayout;

    private View topBg, leftBg, rightBg, gpsInfoLayout, tbGpsInfoLayout;
    private ViewGroup topLayout;
    private ImageView iv_compass;
    private RelativeLayout orientationInfoLayout;

    private ImageView picIv;

    private Button btn_takePic;


    /**
     * initSensors obtains these only for media type 1 or the problem flag, and sm stays null
     * otherwise. registSensor dereferences sm, so it must only be reached in those modes.
     */
    private Sensor accelerometerSensor, magneticFieldSensor, orientationSensor;
    private SensorManager sm;

    private LocationManager lm;
    private Criteria criteria;

    private PicCameraContainer picCameraContainer;
    /**
     * 记录物理传感器的值
     */
    private float[] aValues = new float[3];
    /**
     * Latest magnetic field reading, paired with aValues in calculateOrientation. Both start as
     * zero vectors until the first events arrive.
     */
    private float[] mValues = new float[3];
    /**
     * Device heading in degrees, 0 to under 360. It is recomputed on every sensor event and is
     * frozen once onPictureTaken unregisters the sensors.
     */
    private double mAzimuthDeg;

    private OrientationEventListener orientationEventListener = null;
    private int cameraPreviewRotation = 0;//当前预览界面的旋转角度
    /**
     * Set to false by takePicture and back to true by cancelPicture. onResume and
     * updateInfoOrientation read it to keep showing the captured image instead of the live
     * preview.
     */
    private boolean isCameraPreview = true;

    private int requestCode;
    private boolean mIsProblem;
    private int mMediaType;
    private int mSubType;
    private int mMapType;
    private String mBh,mMisssionId,mTaskcode;
    private boolean mIsMyCreate;
    /**
     * Corrected target coordinates are -1 each when the extras are absent. mTbAzimuthDeg is the
     * bearing from the current fix to the target, or -1 while there is no fix.
     */
    private double mCorMissionLon = -1,mCorMissionLat = -1,mTbAzimuthDeg;
    /**
     * Time of the last shutter press, used to drop presses that come within 1000 ms of the
     * previous one.
     */
    private long mStartTime = 0;
    private long mEndTime;

    private SimpleDateFormat sdf;

    private String mSaveDir;
    /**
     * savePicture sets this to the saved file path and onSaveSuccess sends it back.
     */
    private String mPicPath = "";
    private int mPicIndex = -1;
    /**
     * takePicture sets this to the capture time formatted by sdf, and cancelPicture clears it.
     */
    private String mUpdateTime = "";
    private int mWarnType = WARN_NONE;
    private Context mContext;
    private SurveyApp m_App;

    private ViewGroup mMapLayout = null;
    private MapView mMapView = null;
    private PicMapManager mPicMapManager = null;

    private MyLocationOverlay m_myLocationOverlay = null;
    private Projection m_proj = null;

    /**
     * For map type 4, two layers read the same file, one built for image tiles and one for labels.
     * Both are hidden while a finger is on the map.
     */
    private CustomOfflineTdtTileLayer m_layerTdtOffline = null;
    private CustomOfflineTdtTileLayer m_layerTdtOfflineLabel = null;
    /**
     * Raster layer for map type 5, built from the self offline map path.
     */
    private RasterTileLayer m_layerOfflineRasterTileXf = null;
    private String mCityPath = null;
    private String mSelfOfflineMapPath = null;

    private GpsUtils mGpsUtils = null;

    /**
     * Latest fix from the location overlay, null until one exists. calculateDist,
     * calculateTbAzimuth and calculateDifAzimuth each return -1 while it is null.
     */
    private Location mCurLocation;
    /**
     * Target point built in initLocation from the corrected coordinates. It exists only on the map
     * path, which is also the only place mCurLocation can become non-null.
     */
    private Location mTbLocation;
    /**
     * The deletion receivers set these flags. onResume finishes the activity if either is set,
     * which covers deletions that arrive while the screen is hidden.
     */
    private boolean mIsCurMissionSourceDel = false;
    private boolean mIsCurTaskSourceDel = false;

    private MissionSourceDelBroadcast mMissionSourceDelBroadcast;
    private TaskSourceDelBroadcast mTaskSourceDelBroadcast;
    /**
     * True between onResume and onPause. The receivers finish the activity at once only while it
     * is true.
     */
    private boolean isVisible = false;

    private RotateCircleView rotateCircleView;

    private byte[] shape = null;

    private  long startT = 0;

    /**
     * Shared error text. savePicture clears it and appends the failure reason, which the toast and
     * the error log then show.
     */
    private StringBuffer mStrErr = new StringBuffer();

    /**
     * Runs savePicture on a background thread behind a progress dialog. Back on the main thread it
     * sets the result on success or shows the error text on failure, and finishes either way.
     */
    class PicSaveTask extends AsyncTask<Void, Void, Boolean> {
        ProgressDialog dlg = null;

        @Override
        protected Boolean doInBackground(Void... voids) {
            return savePicture(mStrErr);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                onSaveSuccess();
                dlg.dismiss();
            } else {
                dlg.dismiss();
                ToastUtil.showMsg(mContext, "抱歉，图片保存失败，请重新拍照: " + mStrErr);
            }
            finish();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mStrErr.setLength(0);
            dlg = new ProgressDialog(TakePicActivity.this);
            Common.SetProgressDialog(dlg, 0);
            dlg.setTitle("图片保存中");
            dlg.show();
        }
    }
    /**
     * Folder on external storage that initOfflineMap joins with the city path to locate the
     * offline tile file.
     */
    String TdtPath = Environment.getExternalStorageDirectory().getPath() + "/tianditu/staticMap/";

    /**
     * Location.bearingTo gives -180 to 180 degrees, and this turns it into 0 to under 360. For
     * example, -90 becomes (-90+360)%360 = 270. Returns -1 when there is no fix.
     */
    private double calculateTbAzimuth(){
        double azimuth = -1;
        if(mCurLocation != null){
            azimuth = mCurLocation.bearingTo(mTbLocation);
            if (azimuth < 0) {
                azimuth = (azimuth + 360) % 360;
            }
        }
        return azimuth;
    }

    /**
     * Smallest angle between the bearing to the target and the phone's heading, in the range 0 to
     * 180. For example, target 350 and heading 10 give a raw difference of 340, which folds to
     * 360-340 = 20. Returns -1 when there is no fix.
     */
    private double calculateDifAzimuth(){
        double difazimuth = -1;
        if(mCurLocation != null){
            difazimuth = Math.abs(mTbAzimuthDeg - mAzimuthDeg);
            if (difazimuth > 180.0) {
                difazimuth = 360.0 - difazimuth;
            }
        }
        return difazimuth;
    }

    /**
     * Straight-line distance in metres from the current fix to the target, or -1 when there is no
     * fix.
     */
    private float calculateDist(){
        float dist = -1;
        if(mCurLocation != null){
            dist = mCurLocation.distanceTo(mTbLocation);
        }
        return dist;
    }

    /**
     * The label shows the unknown text without a fix, a red abnormal word beyond 500 m, and
     * otherwise the distance to one decimal; 123.456 m shows as 123.5m. The red span covers
     * characters 5 to 7, which are the two characters after the five-character prefix.
     */
    private void updataDist(){
        SpannableString ss = new SpannableString("距离中心："+"未知");
        if(mCurLocation != null){
            if(calculateDist() > 500){
                ss = new SpannableString("距离中心："+"异常");
                ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), 5, 7, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }else{
                ss = new SpannableString("距离中心："+String.format(Locale.getDefault(), "%.1fm", calculateDist()));
            }
        }
        tv_tbdist.setText(ss);
    }

    /**
     * Maps a heading to one of eight 45-degree sectors centred on the cardinal and intercardinal
     * points. For example, 30 falls in 22.5 to 67.5 and yields northeast. Values outside 0 to 360
     * keep the north default.
     */
    private String getOrientation(double angle) {
        String result = "正北";
        if ((angle >= 0.0f && angle < 22.5f) || (angle >= 337.5f && angle < 360.0f)) {
            result = "正北";
        } else if (angle >= 22.5f && angle < 67.5f) {
            result = "东北";
        } else if (angle >= 67.5f && angle < 112.5f) {
            result = "正东";
        } else if (angle >= 112.5f && angle < 157.5f) {
            result = "东南";
        } else if (angle >= 157.5f && angle < 202.5f) {
            result = "正南";
        } else if (angle >= 202.5f && angle < 247.5f) {
            result = "西南";
        } else if (angle >= 247.5f && angle < 292.5f) {
            result = "正西";
        } else if (angle >= 292.5f && angle < 337.5f) {
            result = "西北";
        }
        return result;
    }

    /**
     * 计算当前手机的方向
     */
    private double calculateOrientation() {
        float[] values = new float[3];
        float[] R = new float[9];
        float[] outR = new float[9];
        // If getRotationMatrix fails, it leaves R as the fresh zero matrix, and the azimuth then
        // comes out as 0 degrees.
        SensorManager.getRotationMatrix(R, null, aValues, mValues);
        SensorManager.remapCoordinateSystem(R, SensorManager.AXIS_X, SensorManager.AXIS_Z, outR);
        SensorManager.getOrientation(outR, values);
        double degree = Math.toDegrees(values[0]);
        return (degree + 360) % 360;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(this);
        Log.i(TAG, "onCreate: ");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_take_pic);
        mContext = this;
        m_App = (SurveyApp) this.getApplication();

        // Each extra falls back to a default: -1 for numbers, false for flags, and null for
        // strings and the shape bytes.
        requestCode = getIntent().getIntExtra("request_code",-1);

        mIsProblem = getIntent().getBooleanExtra(EXTRA_ISPROBLEM, false);
        mMediaType = getIntent().getIntExtra(EXTRA_PIC_TYPE, -1);
        mSubType = getIntent().getIntExtra(EXTRA_PIC_SUBTYPE, -1);
        mPicIndex = getIntent().getIntExtra(EXTRA_PIC_INDEX, -1);
        mMapType = getIntent().getIntExtra(EXTRA_MAP_TYPE, -1);
        mSaveDir = getIntent().getStringExtra(EXTRA_SAVEDIR);

        mIsMyCreate = getIntent().getBooleanExtra(EXTRA_ISMYCREATE,false);
        mBh = getIntent().getStringExtra(EXTRA_BH);
        mMisssionId = getIntent().getStringExtra(EXTRA_MISSION_ID);
        mTaskcode = getIntent().getStringExtra(EXTRA_TASKCODE);

        mCorMissionLat = getIntent().getDoubleExtra(EXTRA_CORRECTED_MISSION_LAT,-1);
        mCorMissionLon = getIntent().getDoubleExtra(EXTRA_CORRECTED_MISSION_LON,-1);

        // From here on, type 2 is handled as type 1. The map touch handler still switches the
        // manager to 2 while a finger is down and back to mMapType on release.
        if(mMapType == 2){
            mMapType = 1;
        }

        // Only types 4 and 5 read a path extra, so mCityPath and mSelfOfflineMapPath stay null for
        // every other type.
        if(mMapType == 4){
            mCityPath = getIntent().getStringExtra(EXTRA_OFFLINE_MAP_PATH);
        }

        if(mMapType == 5){
            mSelfOfflineMapPath = getIntent().getStringExtra(EXTRA_SELF_OFFLINEMAP_PATH);
        }

        shape = getIntent().getByteArrayExtra("shape");

        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        initBroadcast();
        // initView must run before the block below because it looks up mMapLayout, which the
        // visibility calls use.
        initView();

        // The map, location overlay and target point exist only for media type 1 or the problem
        // flag. In every other mode, m_myLocationOverlay, mMapView and mTbLocation stay null.
        if(mMediaType != 1 && !mIsProblem) {
            mMapLayout.setVisibility(View.GONE);
        }else{
            mMapLayout.setVisibility(View.VISIBLE);
            initMapView();
            if(mMapType == 4 && !TextUtils.isEmpty(mCityPath)){
                initOfflineMap(mCityPath);
            }else if(mMapType == 5 && !TextUtils.isEmpty(mSelfOfflineMapPath)){
                // m_proj must be set before initSelfOfflineMap, which hands it to the raster data
                // source.
                m_proj = mPicMapManager.getProjection();
                initSelfOfflineMap(mSelfOfflineMapPath);
            }
            initLocation();
        }

        // The orientation listener is created and enabled last. onPause disables it and onResume
        // enables it again.
        startOrientationChangeListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the map view from the layout before its references are dropped. The type 4
        // layers are also taken off the map's layer list.
        if(mMapLayout != null && mMapView != null ){
            mMapLayout.removeView(mMapView);
        }
        if(mMapType == 4 && mMapView != null){
            if(m_layerTdtOffline != null)
                mMapView.getLayers().remove(m_layerTdtOffline);
            if(m_layerTdtOfflineLabel != null)
                mMapView.getLayers().remove(m_layerTdtOfflineLabel);
        }
        m_layerTdtOffline = null;
        m_layerTdtOfflineLabel = null;

        orientationEventListener = null;
        mPreviewBitmap = null;
        m_myLocationOverlay = null;
        // Releases the manager's location handling before the reference is cleared.
        if(mPicMapManager != null){
            mPicMapManager.releaseLocation();
            mPicMapManager = null;
        }
        unregisterReceiver();
        ActivityCollector.removeActivity(this);
    }

    /**
     * Each receiver is unregistered once and then nulled, so a second call does nothing.
     */
    private void unregisterReceiver(){
        if(mMissionSourceDelBroadcast != null){
            unregisterReceiver(mMissionSourceDelBroadcast);
            mMissionSourceDelBroadcast = null;
        }

        if(mTaskSourceDelBroadcast != null){
            unregisterReceiver(mTaskSourceDelBroadcast);
            mTaskSourceDelBroadcast = null;
        }
    }

    @Override
    protected void onPause() {
        // Cleared first, so a deletion broadcast during pause only sets its flag and onResume acts
        // on it later.
        isVisible = false;
        // Sensors are unregistered only in the modes where initSensors created sm.
        if (mMediaType == 1 || mIsProblem) {
            sm.unregisterListener(this);
        }
        // orientationEventListener is created in onCreate, so it is non-null here until onDestroy
        // clears it.
        orientationEventListener.disable();

        if(m_myLocationOverlay != null){
            m_myLocationOverlay.disableCompass();
            m_myLocationOverlay.removeListener();
        }

        if(mGpsUtils != null)
            mGpsUtils.removeSatelliteListener();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isVisible = true;
        // A deletion received while paused finishes the activity here, before any sensor, overlay
        // or camera work.
        if(mIsCurMissionSourceDel || mIsCurTaskSourceDel){
            finish();
            return;
        }

        if (mMediaType == 1 || mIsProblem) {
            registSensor();
        }

        if(orientationEventListener != null){
            orientationEventListener.enable();
        }

        if(m_myLocationOverlay != null){
            m_myLocationOverlay.enableCompass();
            m_myLocationOverlay.addListener();
        }

        // Restores whichever of the live preview or the captured image was showing, based on
        // isCameraPreview.
        if (isCameraPreview) {
            picIv.setVisibility(View.GONE);
            picCameraContainer.setCameraPreview(true);
        }else{
            picIv.setVisibility(View.VISIBLE);
            picCameraContainer.setCameraPreview(false);
        }

        if(mGpsUtils != null)
            mGpsUtils.addSatelliteListener();
    }

    private void initLocation(){
        lm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        // 创建一个条件对象
        criteria = new Criteria();
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(Criteria.POWER_LOW);// 低功耗
        criteria.setAccuracy(Criteria.ACCURACY_FINE);//高精度

        // The provider name only labels mTbLocation. Its coordinates come from the corrected
        // extras, which are -1 each when absent.
        String provider = lm.getBestProvider(criteria, true);
        mTbLocation = new Location(provider);
        mTbLocation.setLongitude(mCorMissionLon);
        mTbLocation.setLatitude(mCorMissionLat);

        m_myLocationOverlay = mPicMapManager.getMyLocationOverlay();

        // Without an overlay the method returns after the toast. No location listener is set and
        // mCurLocation stays null, so every later distance and bearing is -1.
        if(m_myLocationOverlay == null){
            Toast.makeText(m_App,"请先定位再拍照",Toast.LENGTH_SHORT).show();
            return ;
        }else{
            m_myLocationOverlay.enableMyLocation();
            if(m_myLocationOverlay.getMyLocation() != null) {
                // Centres the map on the current position when the overlay already has one.
                mMapView.setFocusPos(mPicMapManager.getMyLocationPos(), 0.5f);
            }
        }

        // Each fix refreshes mCurLocation. For media type 1 it also refreshes the target bearing
        // and the distance label, while the heading text waits for the next sensor event.
        m_myLocationOverlay.setOnLocationChangedListener(new MyLocationOverlay.OnLocationChangedListener() {
            @Override
            public void onLocationChanged(Location location) {
                mCurLocation = m_myLocationOverlay.getLastFix();
                if(mMediaType == 1){
                    mTbAzimuthDeg = calculateTbAzimuth();
                    updataDist();
                }
            }
        });
        // Seeds mCurLocation with any fix the overlay already holds, so it does not wait for the
        // first callback.
        mCurLocation = m_myLocationOverlay.getLastFix();
    }

    private void initMapView(){
        mPicMapManager = new PicMapManager(this);
        mPicMapManager.setMapType(mMapType);
        mMapView = mPicMapManager.getMapView();
        // While a finger is down, the manager switches to map type 2 and the offline layers are
        // hidden; on release, the chosen type and layers return. ACTION_DOWN always ends in return
        // false, and only ACTION_UP reports the event as consumed.
        mMapView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mPicMapManager.setMapType(2);
                        if(mMapType == 4){
                            if(m_layerTdtOffline != null)   m_layerTdtOffline.setVisible(false);
                            if(m_layerTdtOfflineLabel != null)  m_layerTdtOfflineLabel.setVisible(false);
                            return false;
                        }else if(mMapType == 5){
                            if(m_layerOfflineRasterTileXf != null){
                                m_layerOfflineRasterTileXf.setVisible(false);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        mPicMapManager.setMapType(mMapType);
                        if(mMapType == 4){
                            if(m_layerTdtOffline != null)   m_layerTdtOffline.setVisible(true);
                            if(m_layerTdtOfflineLabel != null)  m_layerTdtOfflineLabel.setVisible(true);
                        }else if(mMapType == 5){
                            if(m_layerOfflineRasterTileXf != null){
                                m_layerOfflineRasterTileXf.setVisible(true);
                            }
                        }
                        return true;
                }
                return false;
            }
        });

        // The manager's map view may already have a parent. It is detached first because Android
        // refuses to add a view that still has a parent.
        if (mMapView.getParent() != null) {
            ((ViewGroup) mMapView.getParent()).removeView(mMapView);
        }

        mMapLayout.addView(mMapView);
    }

    /**
     * Does nothing for an empty path or a missing file. Otherwise it builds two tile sources over
     * the same file, one set to image data and one to label data, both with 256-pixel tiles. The
     * image layer is added first, then the label layer.
     */
    private void initOfflineMap(String cityPath) {
        if (TextUtils.isEmpty(cityPath)) {
            return;
        }

        File dbfile = new File(TdtPath + cityPath);
        if (!dbfile.exists()) {
            return;
        }
        try {

            StringVector layers = new StringVector();
            layers.add(TdtPath + cityPath);
            CustomOfflineTdtTileDataSource mOfflineDs = new CustomOfflineTdtTileDataSource(1, 18, layers, mPicMapManager.getProjection());
            mOfflineDs.setTileSize(256);
            mOfflineDs.dataForImage();
            m_layerTdtOffline = new CustomOfflineTdtTileLayer(mOfflineDs);

            CustomOfflineTdtTileDataSource mOfflineDsLabel = new CustomOfflineTdtTileDataSource(1, 18, layers, mPicMapManager.getProjection());
            mOfflineDsLabel.setTileSize(256);
            mOfflineDsLabel.dataForLabel();
            m_layerTdtOfflineLabel = new CustomOfflineTdtTileLayer(mOfflineDsLabel);
            mMapView.getLayers().add(m_layerTdtOffline);
            mMapView.getLayers().add(m_layerTdtOfflineLabel);

            Log.i("TakePicActivity", "加载离线地图成功");
        } catch (final Exception e) {
            Toast.makeText(mContext, "加载离线地图失败: " + e.toString(), Toast.LENGTH_LONG).show();
            LogManager.saveErrLog(mContext, "拍照加载离线地图失败："+ e.getMessage());
        }
    }

    /**
     * Uses the same guards as initOfflineMap but takes the full file path. It builds one raster
     * layer using m_proj, which onCreate sets just before this call. Only an IOException is caught
     * here.
     */
    private void initSelfOfflineMap(String dsPath){
        if (TextUtils.isEmpty(dsPath)) {
            return;
        }

        File dbfile = new File(dsPath);
        if (!dbfile.exists()) {
            return;
        }
        try {
            CustomOfflineRasterTileDataSource mOfflineXfDatasource = new CustomOfflineRasterTileDataSource(1, 18, dsPath, m_proj);
            // 创建并加载图层
            m_layerOfflineRasterTileXf = new RasterTileLayer(mOfflineXfDatasource);
            mMapView.getLayers().add(m_layerOfflineRasterTileXf);

        } catch (IOException e) {
            e.printStackTrace();
            LogManager.saveErrLog(mContext, "拍照加载自定义离线地图失败："+ e.getMessage());
        }
    }

    private void initSensors(){
        sm = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
        accelerometerSensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magneticFieldSensor = sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        // Sensors the device lacks come back null, and registSensor skips them.
        orientationSensor = sm.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        // This is called from initView, before initLocation, so mCurLocation is still null on the
        // first run and the distance label shows the unknown text.
        if(mMediaType == 1) {
            if(mCurLocation != null)
                mTbAzimuthDeg = calculateTbAzimuth();
            updataDist();
        }
    }

    private void initView() {
        picCameraContainer = (PicCameraContainer) this.findViewById(R.id.activity_takepic_cameracontainer);
        picIv = (ImageView) findViewById(R.id.activity_takepic_pic_iv);
        picCameraContainer.setCameraPreview(true);

        topBg = findViewById(R.id.activity_takepic_top_bg);
        leftBg = findViewById(R.id.activity_takepic_left_bg);
        rightBg = findViewById(R.id.activity_takepic_right_bg);
        topLayout = (ViewGroup) findViewById(R.id.activity_takepic_top);
        tv_desc = (TextView) findViewById(R.id.activity_takepic_tv_desc);
        tv_azimuthInfo = (TextView) findViewById(R.id.activity_takepic_tv_azimuth);
        iv_flash = (ImageView)findViewById(R.id.activity_takepic_iv_flash);

        tbGpsInfoLayout = findViewById(R.id.activity_takepic_tbgpsinfo);
        tbInfoLayout = (LinearLayout) findViewById(R.id.activity_takepic_tbinfo);
        tv_tbbh = (TextView) findViewById(R.id.takepic_tbinfo_tv_bh);
        tv_tbdist = (TextView) findViewById(R.id.takepic_tbinfo_tv_dist);

        gpsInfoLayout = findViewById(R.id.activity_takepic_gpsinfo);
        iv_satellite = (ImageView) findViewById(R.id.activity_takepic_iv_satellite);
        tv_satellite = (TextView) findViewById(R.id.activity_takepic_tv_satellite);

        orientationInfoLayout = (RelativeLayout) findViewById(R.id.activity_takepic_orientationinfo);
        iv_compass = (ImageView) findViewById(R.id.activity_takepic_iv_compass);

        rotateCircleView = (RotateCircleView) findViewById(R.id.activity_takepic_rotatecircle);

        mMapLayout = (ViewGroup)findViewById(R.id.activity_takepic_map_layout);

        btn_takePic = (Button) findViewById(R.id.activity_takepic_btn_takePic);

        iv_flash.setOnClickListener(this);
        btn_takePic.setOnClickListener(this);

        // Media type 1 and the problem flag show the top bar and GPS info. The problem flag hides
        // the description and makes the target info box INVISIBLE, so it keeps its space in the
        // layout.
        if(mMediaType == 1 || mIsProblem) {
            setDescVisibility(View.VISIBLE);
            gpsInfoLayout.setVisibility(View.VISIBLE);
            if(mIsProblem){
                tv_desc.setVisibility(View.GONE);
                tbInfoLayout.setVisibility(View.INVISIBLE);
            }else {
                tv_desc.setVisibility(View.VISIBLE);
                tbInfoLayout.setVisibility(View.VISIBLE);
                if(mSubType == 1){
                    tv_desc.setText("远景照");
                }else if(mSubType == 2) {
                    tv_desc.setText("近景照");
                }else if (mSubType == 3) {
                    tv_desc.setText("利用特征");
                }
                // The number text comes from WyjzUtil, using the mission number and whether the
                // current user created the mission.
                tv_tbbh.setText("编号：" + WyjzUtil.getMissionShowBh(mBh, mIsMyCreate));
            }

            // mGpsUtils is created only in these modes, so onPause and onResume skip the satellite
            // listener calls otherwise.
            mGpsUtils = GpsUtils.getInstance(this);
            initSensors();
        }
        else if (mMediaType == 2) {
            setDescVisibility(View.GONE);
            tbInfoLayout.setVisibility(View.GONE);
            gpsInfoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * GONE hides the top bar and all three background strips. VISIBLE shows only the top bar and
     * the top strip, leaving the side strips for updateInfoOrientation to choose. Other values are
     * ignored.
     */
    private void setDescVisibility(int visibility){
        switch (visibility){
            case View.GONE:
                topBg.setVisibility(View.GONE);
                leftBg.setVisibility(View.GONE);
                rightBg.setVisibility(View.GONE);
                topLayout.setVisibility(View.GONE);
                break;
            case View.VISIBLE:
                topLayout.setVisibility(View.VISIBLE);
                topBg.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each tap cycles the flash ON → OFF → AUTO → TORCH → ON and swaps the icon to match.
            // A mode outside these four changes nothing.
            case R.id.activity_takepic_iv_flash:
                if (picCameraContainer.getFlashMode() == CameraView.FlashMode.ON) {
                    picCameraContainer.setFlashMode(CameraView.FlashMode.OFF);
                    iv_flash.setImageResource(R.drawable.btn_flash_off);
                } else if (picCameraContainer.getFlashMode() == CameraView.FlashMode.OFF) {
                    picCameraContainer.setFlashMode(CameraView.FlashMode.AUTO);
                    iv_flash.setImageResource(R.drawable.btn_flash_auto);
                } else if (picCameraContainer.getFlashMode() == CameraView.FlashMode.AUTO) {
                    picCameraContainer.setFlashMode(CameraView.FlashMode.TORCH);
                    iv_flash.setImageResource(R.drawable.btn_flash_torch);
                } else if (picCameraContainer.getFlashMode() == CameraView.FlashMode.TORCH) {
                    picCameraContainer.setFlashMode(CameraView.FlashMode.ON);
                    iv_flash.setImageResource(R.drawable.btn_flash_on);
                }

                break;
            case R.id.activity_takepic_btn_takePic:
                // mStartTime is updated even for rejected presses, so taps that keep coming under
                // one second apart never fire. The first press always passes because mStartTime
                // starts at 0.
                mEndTime = System.currentTimeMillis();
                long deltaTime = mEndTime - mStartTime;
                mStartTime = mEndTime;
                if(deltaTime < 1000){
                    return;
                }
                // The warning is reset for each shot. In the located modes it is chosen in
                // priority order: a fix older than one minute wins over the 500 m distance check,
                // which applies only to media type 1.
                mWarnType = WARN_NONE;
                if(mMediaType == 1 || mIsProblem) {
                    // Without an overlay no fix check runs, and the shot goes ahead with no
                    // warning.
                    if(m_myLocationOverlay != null){
                        mCurLocation = m_myLocationOverlay.getLastFix();
                        // A latitude or longitude of exactly 0 counts as having no fix.
                        if (mCurLocation == null ||mCurLocation.getLatitude() == 0
                                || mCurLocation.getLongitude() == 0) {
                            ToastUtil.showMsg(TakePicActivity.this,"暂未定位到您的位置，请稍后重试！");
                            return;
                        }

                        //超过一分钟
                        if(mCurLocation != null && (System.currentTimeMillis() - m_myLocationOverlay.getLastLocationTime() > 1 * 60 * 1000)){
                            mWarnType = WARN_LOC_OLD;
                        }else if(mMediaType == 1 && calculateDist() > 500){
                            mWarnType = WARN_DIST_OUT;
                        }
                    }
                }

                takePicture();
                break;
            case R.id.activity_takepic_iv_ok:
                savePicture(mStrErr);
                break;
            case R.id.activity_takepic_iv_cancel:
                cancelPicture();
                break;
        }
    }

    /**
     * Returns from the captured image to the live preview. It resets the warning, restarts the
     * camera preview, and shows the shutter and flash buttons, plus the GPS and heading panels in
     * the located modes. It then re-registers the sensors that onPictureTaken unregistered and
     * clears the capture time.
     */
    private void cancelPicture(){
        mWarnType = WARN_NONE;
        isCameraPreview = true;
        picIv.setVisibility(View.GONE);
        picCameraContainer.setCameraPreview(true);
        picCameraContainer.startPreview();
        btn_takePic.setVisibility(View.VISIBLE);
        iv_flash.setVisibility(View.VISIBLE);
        if(mMediaType == 1 || mIsProblem) {
            gpsInfoLayout.setVisibility(View.VISIBLE);
            orientationInfoLayout.setVisibility(View.VISIBLE);
        }

        registSensor();
        mUpdateTime="";
    }

    /**
     * Snaps the raw device angle to quarter turns; for example, 100 becomes 90 and 320 becomes 0.
     * ORIENTATION_UNKNOWN (-1) falls to the else branch as 0. The views are laid out again only
     * when the quarter changes.
     */
    private final void startOrientationChangeListener() {
        orientationEventListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int rotation) {
                int currentRotation = 0;
                if (((rotation >= 0) && (rotation <= 45)) || (rotation > 315)) {
                    currentRotation = 0;
                } else if ((rotation > 45) && (rotation <= 135)) {
                    currentRotation = 90;
                } else if ((rotation > 135) && (rotation <= 225)) {
                    currentRotation = 180;
                } else if ((rotation > 225) && (rotation <= 315)) {
                    currentRotation = 270;
                } else {
                    currentRotation = 0;
                }

                if (currentRotation == cameraPreviewRotation) {
                    return;
                }
                cameraPreviewRotation = currentRotation;
                updateView();
                updateInfoOrientation();
            }
        };
        orientationEventListener.enable();
    }

    /**
     * Rotates and moves the top bar and info panels so they read upright in the phone's current
     * quarter turn. After a capture it uses cameraRotation from takePicture instead of the live
     * value and hides the heading and GPS panels.
     */
    private void updateInfoOrientation(){
        if(mMediaType == 1 || mIsProblem) {
            setDescVisibility(View.VISIBLE);
            gpsInfoLayout.setVisibility(View.VISIBLE);
            if(mIsProblem){
                tbInfoLayout.setVisibility(View.INVISIBLE);
            }else {
                tbInfoLayout.setVisibility(View.VISIBLE);
            }
            int rotation = cameraPreviewRotation;
            if(!isCameraPreview){
                rotation = cameraRotation;
                orientationInfoLayout.setVisibility(View.GONE);
                gpsInfoLayout.setVisibility(View.GONE);
            }
            Log.i(TAG, "orientation=" + rotation);

            // On portrait-natural devices the angle is shifted by 270 so both kinds of device
            // share the cases below. For example, 90 becomes 0 and 0 becomes 270.
            if(PhoneUtil.getDefaultOrientation(TakePicActivity.this) == Configuration.ORIENTATION_PORTRAIT){
                rotation += 270;
                rotation = rotation % 360;
            }

            // Rotation 180 matches no branch, so the panels keep their previous placement and
            // visibility.
            if(rotation == 0){
                topBg.setVisibility(View.VISIBLE);
                leftBg.setVisibility(View.GONE);
                rightBg.setVisibility(View.GONE);
                topLayout.setRotation(0);
                topLayout.setTranslationX(0);
                topLayout.setTranslationY(0);
                tbGpsInfoLayout.setRotation(0);
                tbGpsInfoLayout.setTranslationX(0);
                tbGpsInfoLayout.setTranslationY(0);
                orientationInfoLayout.setRotation(0);
            }else if(rotation == 90){
                //手机向左
                topBg.setVisibility(View.GONE);
                leftBg.setVisibility(View.VISIBLE);
                rightBg.setVisibility(View.GONE);
                // The bar is turned to 270 and moved to the left edge. It shifts left by half the
                // screen width less half of a 40 dp bar, and down by half the screen height.
                topLayout.setRotation(270);
                topLayout.setTranslationX(- (DensityUtil.getScreenPixel(TakePicActivity.this).x/2 - DensityUtil.dip2px(this, 40f)/2));
                topLayout.setTranslationY(DensityUtil.getScreenPixel(TakePicActivity.this).y/2);
                tbGpsInfoLayout.setRotation(270);
                tbGpsInfoLayout.setTranslationX(0);
                // The extra vertical shift applies only when half the info box's width is greater
                // than its half height plus its top offset. That difference is then topped up by
                // 76-57 = 19 dp.
                if(tbInfoLayout.getWidth()/2 > tbInfoLayout.getHeight()/2 + tbInfoLayout.getTop()){
                    tbGpsInfoLayout.setTranslationY(tbInfoLayout.getWidth()/2 - (tbInfoLayout.getHeight()/2 + tbInfoLayout.getTop()) + DensityUtil.dip2px(TakePicActivity.this,76-57));
                }else{
                    tbGpsInfoLayout.setTranslationY(0);
                }

                orientationInfoLayout.setRotation(270);
            }else if(rotation == 270){
                //手机向右
                topBg.setVisibility(View.GONE);
                leftBg.setVisibility(View.GONE);
                rightBg.setVisibility(View.VISIBLE);
                topLayout.setRotation(90);
                topLayout.setTranslationX(DensityUtil.getScreenPixel(TakePicActivity.this).x/2 - DensityUtil.dip2px(this, 40f)/2);
                topLayout.setTranslationY(DensityUtil.getScreenPixel(TakePicActivity.this).y/2);
                tbGpsInfoLayout.setRotation(90);
                // Moves the panel's centre c, which is (left+right)/2, to screen width minus c,
                // mirroring it across the screen.
                tbGpsInfoLayout.setTranslationX(DensityUtil.getScreenPixel(TakePicActivity.this).x - (tbGpsInfoLayout.getLeft()+tbGpsInfoLayout.getRight()));
                if(tbInfoLayout.getWidth()/2 > tbInfoLayout.getHeight()/2 + tbInfoLayout.getTop()){
                    tbGpsInfoLayout.setTranslationY(tbInfoLayout.getWidth()/2 - (tbInfoLayout.getHeight()/2 + tbInfoLayout.getTop()) + DensityUtil.dip2px(TakePicActivity.this,76-57));
                }else{
                    tbGpsInfoLayout.setTranslationY(0);
                }
                orientationInfoLayout.setRotation(90);
            }
        }else if (mMediaType == 2) {
            setDescVisibility(View.GONE);
            tbInfoLayout.setVisibility(View.GONE);
            orientationInfoLayout.setVisibility(View.GONE);
            gpsInfoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Counter-rotates the compass image by the heading. With a fix, it also prints the sector and
     * the heading to two decimals; for example, 30.456 shows northeast 30.46°.
     */
    private void updateView() {
        iv_compass.setRotation((float)(-mAzimuthDeg));

        if(mCurLocation != null){
            NumberFormat numFormat = new DecimalFormat("#0.00");
            tv_azimuthInfo.setText(getOrientation(mAzimuthDeg) + "  " + numFormat.format(mAzimuthDeg) + "°");
            // Passes the signed target-minus-heading angle to AzimuthData, and the invalidate
            // makes the rotating circle redraw with it.
            AzimuthData.setDifAzimugh((float)(mTbAzimuthDeg - mAzimuthDeg));
            rotateCircleView.invalidate();

            String msg = "手机当前朝向：" + mAzimuthDeg + "°\n";
            msg += "图斑方位角：" + mTbAzimuthDeg + "°\n";
            msg += "指南针旋转角度：" + (float)(-mAzimuthDeg) + "\n";

            double difazimuth = calculateDifAzimuth();

            boolean isSuit = false;//在合理范围内
            if(difazimuth < 90){
                isSuit = true;
            }else if(difazimuth == 90){

            }else{
                isSuit = false;
            }
            btn_takePic.setClickable(true);
        }else{
            tv_azimuthInfo.setText("未知");
        }
    }

    /**
     * Rotation returned by picCameraContainer.takePicture. savePicture applies it to the bitmap,
     * and updateInfoOrientation uses it for panel layout after a capture.
     */
    private int cameraRotation = 0;
    /**
     * The decoded capture. It is shown in picIv and rotated into the saved file.
     */
    private Bitmap mPreviewBitmap;

    @Override
    public void onPictureTaken(byte[] data, android.hardware.Camera camera) {
        try {
            mPreviewBitmap = ImageUtil.decodeByteArray(data);

            if (mPreviewBitmap == null) {
                Log.e(TAG, "preview decode failed");
                LogManager.saveErrLog(mContext, "拍照preview decode failed");
            }

            picIv.setImageBitmap(mPreviewBitmap);
            btn_takePic.setVisibility(View.GONE);
            iv_flash.setVisibility(View.GONE);
            if(mMediaType == 1)
                gpsInfoLayout.setVisibility(View.INVISIBLE);

            // Stopping the sensors keeps mAzimuthDeg, which goes into the result, at its value
            // from the moment of capture.
            if(sm != null )
                sm.unregisterListener(this);
            // With no warning, the photo is saved at once on the main thread and the activity
            // finishes whether or not saving worked. On failure no result is set, so the caller
            // sees RESULT_CANCELED.
            if(mWarnType == WARN_NONE){
                if(savePicture(mStrErr)){
                    onSaveSuccess();
                }else{
                    ToastUtil.showMsg(TakePicActivity.this, "抱歉，图片保存失败，请重新拍照:"+mStrErr);
                    LogManager.saveErrLog(mContext, "拍照中图片保存失败："+mStrErr);
                }
                finish();
            }else if(mWarnType == WARN_LOC_OLD || mWarnType == WARN_DIST_OUT){
                String warnString = "";
                if (mWarnType == WARN_DIST_OUT) {
                    warnString = "与图斑中心点距离大于500米，确定拍照？";
                }else{
                    warnString = "未刷新到当前位置，确定拍照？";
                }
                LogoffDialog logoffDialog = new LogoffDialog(mContext,warnString, "系统提示", 2);
                logoffDialog.setOnDialogListener(new LogoffDialog.OnDialogListener() {
                    @Override
                    public void setConfirm(LogoffDialog logoffDialog) {
                        logoffDialog.dismiss();
                        if(savePicture(mStrErr)){
                            onSaveSuccess();
                        }else{
                            ToastUtil.showMsg(TakePicActivity.this, "抱歉，图片保存失败，请重新拍照:"+mStrErr);
                            LogManager.saveErrLog(mContext, "拍照中图片保存失败："+mStrErr);
                        }

                        finish();
                    }

                    @Override
                    public void setcancel(LogoffDialog logoffDialog) {
                        logoffDialog.dismiss();
                        cancelPicture();
                    }
                });
                logoffDialog.setCancelable(false);
                logoffDialog.show();
                logoffDialog.setWH(0.9, 0.3);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            picCameraContainer.setCameraPreview(false);
            picCameraContainer.stopPreview();
        }
    }

    /**
     * Listens for two app-defined actions. onDestroy unregisters both receivers.
     */
    private void initBroadcast(){
        mMissionSourceDelBroadcast = new MissionSourceDelBroadcast();
        registerReceiver(mMissionSourceDelBroadcast, new IntentFilter("source.mission.del"));

        mTaskSourceDelBroadcast = new TaskSourceDelBroadcast();
        registerReceiver(mTaskSourceDelBroadcast, new IntentFilter("source.task.del"));
    }

    /**
     * Marks this screen stale when the broadcast's missionIds list contains the current mission
     * id.
     */
    private class MissionSourceDelBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "onReceive: mission source del");
            List<String> missionIds = intent.getStringArrayListExtra("missionIds");
            // Only a deletion whose list contains this mission sets the flag. While the activity
            // is visible, it finishes only once that flag is set.
            if(missionIds != null && mMisssionId != null){
                if(missionIds.contains(mMisssionId)){
                    mIsCurMissionSourceDel = true;
                }
            }
            Log.i(TAG, "onReceive: mission source del handle");
            if(isVisible && mIsCurMissionSourceDel)
                finish();
        }
    }

    /**
     * A task code that equals mTaskcode exactly sets the flag. A missing extra arrives as null and
     * never matches.
     */
    private class TaskSourceDelBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String taskcode = intent.getStringExtra("taskcode");
            if(mTaskcode != null){
                if(mTaskcode.equals(taskcode)){
                    mIsCurTaskSourceDel = true;
                }
            }
            if(isVisible && mIsCurTaskSourceDel)
                finish();
        }
    }

    /**
     * Rotates the captured bitmap by cameraRotation, writes it into mSaveDir and reports success
     * only if the file then exists. Problem photos are named by timestamp alone. Others follow
     * JCTB_<bh>_<yyyyMMdd_HHmmss>_<missionId>_<index>.jpg.
     */
    private boolean savePicture(StringBuffer strErr) {
        strErr.setLength(0);
        try {
            startT = System.currentTimeMillis();
            Bitmap mResultBitmap = ImageUtil.rotateImageView(cameraRotation,mPreviewBitmap);
            if (mResultBitmap == null) {
                Log.e(TAG, "dest bitmap is null");
                LogManager.saveErrLog(mContext, "拍照旋转图片失败");
            }

            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
            String fileName = "";
            if(mIsProblem){
                fileName = sdf.format(new Date()) + ".jpg";
            }else {
                fileName = "JCTB_" + mBh + "_" + sdf.format(new Date()) + "_" + mMisssionId + "_" + mPicIndex + ".jpg";
            }

            ImageUtil.saveBitmapFile(mResultBitmap, mSaveDir,  fileName);
            mPicPath = mSaveDir + File.separator + fileName;
            File saveFile = new File(mPicPath);
            // Existence is checked on disk after saveBitmapFile returns. mPicPath has already been
            // set by then, even when the file turns out to be missing.
            if(saveFile.exists()){
                return true;
            }else{
                strErr.append("jpg file not exist");
                return false;
            }

        } catch (Exception e) {
            // Exceptions are caught, not rethrown. The cause, when present, goes to the crash
            // file, and the message goes into strErr for the caller's toast.
            if(e.getCause() != null)
                CrashHandler.getInstance().saveCrashInfoToFile(e.getCause());
            strErr.append(e.toString());
            Log.e(TAG, "save failed: " + e.toString());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Only sets the result; the caller still has to call finish. The heading is the last
     * mAzimuthDeg, which stays 0 in modes without sensors, and the coordinates are 0 without a
     * fix.
     */
    private void onSaveSuccess(){
        Intent intent = new Intent();
        intent.putExtra(RESULT_PIC_PATH, mPicPath);
        intent.putExtra(RESULT_MEDIA_TYPE, mMediaType);
        intent.putExtra(RESULT_PIC_TYPE, mSubType);
        intent.putExtra(RESULT_PIC_INDEX, mPicIndex);
        intent.putExtra(RESULT_PIC_UPDATETIME, mUpdateTime);
        intent.putExtra(RESULT_PIC_AZIMUTH, mAzimuthDeg);
        if(mCurLocation != null){
            intent.putExtra(RESULT_PIC_LOC_LON, mCurLocation.getLongitude());
            intent.putExtra(RESULT_PIC_LOC_LAT, mCurLocation.getLatitude());
        }else{
            intent.putExtra(RESULT_PIC_LOC_LON, 0d);
            intent.putExtra(RESULT_PIC_LOC_LAT, 0d);
        }
        setResult(Activity.RESULT_OK,intent);
    }

    /**
     * Records the camera rotation at the shutter and stamps the capture time. The picture itself
     * arrives later in onPictureTaken.
     */
    private void takePicture() {
        startT = System.currentTimeMillis();
        isCameraPreview = false;
        cameraRotation = picCameraContainer.takePicture(this);
        mUpdateTime = sdf.format(new Date());
    }

    /**
     * Registers each available sensor at normal delay and skips any the device does not have.
     */
    private void registSensor() {
        if (accelerometerSensor != null)
            sm.registerListener(this, accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
        if (magneticFieldSensor != null)
            sm.registerListener(this, magneticFieldSensor, SensorManager.SENSOR_DELAY_NORMAL);
        if (orientationSensor != null)
            sm.registerListener(this, orientationSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * Each event's values are copied because the framework may reuse the event arrays. The heading
     * is then recomputed from the newest accelerometer and magnetometer pair and the view is
     * refreshed.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        Log.i(TAG, "onSensorChanged: ");
        // 判断当前是加速度传感器还是地磁传感器
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            aValues = event.values.clone();
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            mValues = event.values.clone();
        } else if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            float X_lateral = event.values[0];
            int screen = mContext.getResources().getConfiguration().screenLayout;//屏幕大小
        }
        mAzimuthDeg = calculateOrientation();
        // 根据新的朝向更新界面
        updateView();
    }

    /**
     * Accuracy changes are ignored.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }
}
