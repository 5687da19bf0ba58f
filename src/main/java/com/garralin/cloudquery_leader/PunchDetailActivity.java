/*
 * Shows one attendance clock record and lets the user clock in with a face photo and a located
 * region. onCreate reads the "clock" extra and asks SurveyLogic whether it is clock time and
 * whether this is a first face check. It then runs initView, bindClick (map, point layer, location
 * overlay, click handlers) and initClockthings, which draws markers with the projection and data
 * source that bindClick creates. The photo icon starts FaceLivenessExpActivity, and
 * onActivityResult sends the photo for comparison and updates mClock's type. The sign-in button
 * uploads mClock unless the current fix is over 10000 meters from the reference location;
 * setLocate fills mClock's coordinates and region in the background, and all Rx work is held in
 * compositeDisposable until onDestroy.
 */
package com.garralin.cloudquery_leader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.Camera;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.app.SurveyLogic;
import com.garralin.cloudquery_leader.camera.PicMapManager;
import com.garralin.cloudquery_leader.location.LocUtil;
import com.garralin.cloudquery_leader.location.MyLocationOverlay;
import com.garralin.cloudquery_leader.photopicker.utils.OtherUtils;
import com.garralin.cloudquery_leader.punch.FaceLivenessExpActivity;
import com.garralin.cloudquery_leader.punch.bean.Clock;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.LogoffDialog;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.vectorelements.Marker;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.Serializable;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打卡详情
 */
public class PunchDetailActivity extends Activity {

    private Camera[] mCamera;
    private Context mContext;

    /**
     * Glide's override takes width then height, so onActivityResult's override(PREFER_HEIGHT,
     * PREFER_WIDTH) sizes the preview to 480 wide by 640 tall, a portrait frame.
     */
    private static final int PREFER_WIDTH = 640;
    private static final int PREFER_HEIGHT = 480;

    private RelativeLayout back;
    private TextView timeTv;
    private RelativeLayout rl_location;
    private TextView nameLocation;
    private TextView resetLocation;
    private TextView statuInfo;
    private ImageView picIv;
    private ImageView picStatuIv;
    private FrameLayout mapFrame;
    private TextView signIn;

    /**
     * Supplies the MapView and the location overlay; initLocation depends on it, so it must be set
     * in bindClick first.
     */
    private PicMapManager mPicMapManager = null;

    private int mMapType = 1;
    /**
     * Overlay taken from mPicMapManager in initLocation; setLocate falls back to the application's
     * overlay when this is still null.
     */
    private MyLocationOverlay m_myLocationOverlay = null;
    private MyLocationOverlay myLocationOverlay;
    private MapView mMapView;
    /**
     * Base projection of the map, used to turn WGS84 longitude/latitude into map positions for
     * markers and focus; set in bindClick and needed by initClockthings and setLocate.
     */
    private Projection m_proj;
    /**
     * Holds the marker of a recorded clock position; cleared in onDestroy together with removing
     * its layer.
     */
    private LocalVectorDataSource m_vdsPoint;
    private VectorLayer m_layerPoint = null;

    private LocationManager lm;
    private Criteria criteria;
    /**
     * Latest fix from the overlay, refreshed by its change listener; read by inventedLocation and
     * by the report thread started in onDestroy.
     */
    private Location mCurLocation;

    /**
     * Record shown or being built; initClockthings creates a new N0_CLOCK record when no extra was
     * passed, so the click handlers can dereference it.
     */
    private Clock mClock;
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Collects failure text from the upload, region lookup and photo comparison calls; its content
     * becomes the message of the emitted Throwable or is shown in toasts and the
     * comparison-failure dialog.
     */
    private StringBuffer error = new StringBuffer();
    private SurveyApp mApp;
    private SurveyLogic surveyLogic;
    private ProgressDialog mProgress;
    private TextureView checkRBGTexture;
    private TextureView checkNIRTexture;
    /**
     * Stays true unless the server call in onCreate succeeds and answers "2"; when false the photo
     * icon refuses to start the face check.
     */
    private boolean isClockTime = true;
    private boolean isAuth = false;
    /**
     * Error text from isClockTime, isFirstFace and reportInventedLocation; it is not shown to the
     * user.
     */
    private StringBuffer strErr = new StringBuffer();
    /**
     * Kept as a field so the confirm listener in photoComFailDialog can dismiss the dialog it
     * belongs to.
     */
    LogoffDialog logoffDlg = null;
    /**
     * Passed to FaceLivenessExpActivity as "isFirst"; onCreate sets it from the server's answer
     * and onActivityResult overwrites it after a successful face check.
     */
    private boolean isFirstFace = false;


    /**
     * Starts a background thread that may report the current fix as a suspected fake location,
     * then removes the marker layer and disposes pending Rx work; the thread keeps reading
     * mCurLocation and mApp after this method returns.
     */
    @Override
    protected void onDestroy() {
        //当关闭打卡页面时，如果当前位置与高德定位相距过远，上报疑似虚拟定位
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Without a captured fix nothing is reported.
                if (mCurLocation != null) {
                    boolean state = false;
                    // Username and stored location name come from the "user" preferences; missing
                    // keys give empty strings.
                    SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("username", sp.getString("username", ""));
                        // County code is empty when no area is selected.
                        jsonObject.put("countyCode", mApp.getCurAreaEntity() == null ? "" : mApp.getCurAreaEntity().countyCode);
                        jsonObject.put("time", System.currentTimeMillis());
                        jsonObject.put("lat", mCurLocation.getLatitude());
                        jsonObject.put("lon", mCurLocation.getLongitude());
                        jsonObject.put("InventedLocationName", sp.getString("InventedLocationname", ""));
                        //开启高德定位直接判断
                        if(mApp.getGaodeLocation()!=null) {
                            jsonObject.put("GaoDelat", mApp.getGaodeLocation().getLatitude());
                            jsonObject.put("GaoDelon", mApp.getGaodeLocation().getLongitude());
                            // distanceTo returns meters; fixes 15 km apart give 15000, which
                            // passes the 10000 threshold below.
                            jsonObject.put("distance", mCurLocation.distanceTo(mApp.getGaodeLocation()));
                            String str = jsonObject.toString();
                            // Coordinates of exactly 0 on either fix skip the report; the report
                            // call is last in the && chain, so it runs only when every other test
                            // holds, and its success sets state.
                            if (mCurLocation.getLatitude() != 0 && mCurLocation.getLongitude() != 0 && mApp.getGaodeLocation().getLatitude() != 0 && mApp.getGaodeLocation().getLongitude() != 0 && mCurLocation.distanceTo(mApp.getGaodeLocation()) > 10000 && mApp.getSurveyLogic().reportInventedLocation(3, str, strErr)) {
                                state = true;
                            }
                        }

                        // When the first report was not made or failed, the same tests run again
                        // and the report is sent once more without checking its result.
                        if (!state) {
                            if(mApp.getGaodeLocation()!=null) {
                                jsonObject.put("GaoDelat", mApp.getGaodeLocation().getLatitude());
                                jsonObject.put("GaoDelon", mApp.getGaodeLocation().getLongitude());
                                jsonObject.put("distance", mCurLocation.distanceTo(mApp.getGaodeLocation()));
                                String str = jsonObject.toString();

                                if (mCurLocation.getLatitude() != 0 && mCurLocation.getLongitude() != 0 && mApp.getGaodeLocation().getLatitude() != 0 && mApp.getGaodeLocation().getLongitude() != 0 && mCurLocation.distanceTo(mApp.getGaodeLocation()) > 10000) {
                                    mApp.getSurveyLogic().reportInventedLocation(3, str, strErr);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();

        // m_vdsPoint is created together with mMapView in bindClick, so a non-null map implies the
        // data source exists.
        if (mMapView != null) {
            mMapView.getLayers().remove(m_layerPoint);
            m_vdsPoint.clear();
        }

        // Disposing stops upload and region-lookup results from reaching the views of a destroyed
        // activity.
        if (compositeDisposable != null && !compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_punch_detail);

        Intent intent = getIntent();
        // The extra is absent when the screen opens for a new clock; mClock then stays null until
        // initClockthings creates one.
        Serializable serializableExtra = intent.getSerializableExtra("clock");
        mClock = serializableExtra == null ? null : (Clock) serializableExtra;
        // clockType keeps the type the screen opened with, while mClock's type changes after photo
        // comparison; the sign-in messages and the comparison button colour read this field.
        clockType = serializableExtra == null ? Clock.N0_CLOCK : ((Clock) serializableExtra).getClockType();
        mApp = (SurveyApp) getApplication();
        surveyLogic = mApp.getSurveyLogic();
        mProgress = new ProgressDialog(this);
        Common.SetProgressDialog(mProgress, ProgressDialog.STYLE_SPINNER);

        myLocationOverlay = mApp.getMyLocationOverlay();

        StringBuffer validCert = new StringBuffer();
        // Called synchronously before any view is set up; when the call fails isClockTime keeps
        // its default of true.
        boolean ok = surveyLogic.isClockTime(validCert, strErr);
        if (ok) {
            if (validCert.toString().equals("2")) {
                //非打卡时间
                isClockTime = false;
            }
        }
        //判断是否首次认证
        StringBuffer isfirstfaceStr = new StringBuffer();
        // "1" means the first face check is already done; any other answer sets isFirstFace, and a
        // failed call leaves it false.
        ok = surveyLogic.isFirstFace(isfirstfaceStr, strErr);
        if (ok) {
            //已经首次认证
            if("1".equals(isfirstfaceStr.toString())){
                isFirstFace = false;
            }else {
                isFirstFace = true;
            }
        }
        // mContext is read later by getDeviceId when uploading.
        mContext = this;
        // Order matters: initView finds the views, bindClick creates m_proj and m_vdsPoint, and
        // initClockthings draws markers with them, so swapping the last two would dereference null
        // fields.
        initView();
        bindClick();
        initClockthings();
    }
    /**
     * True only when both the current fix and the reference location exist, all four coordinates
     * are non-zero and the two are more than 10000 meters apart; fixes 9 km apart give false, as
     * does a missing current fix.
     */
    private boolean inventedLocation(){
        if (mCurLocation != null) {
            if (mApp.getGaodeLocation()!=null&&mCurLocation.getLatitude() != 0 && mCurLocation.getLongitude() != 0 &&
                    mApp.getGaodeLocation().getLatitude() != 0 && mApp.getGaodeLocation().getLongitude() != 0
                    && mCurLocation.distanceTo(mApp.getGaodeLocation()) > 10000) {
                return true;
            } else if (mApp.getGaodeLocation()!=null&&mCurLocation.getLatitude() != 0 && mCurLocation.getLongitude() != 0 &&
                    mApp.getGaodeLocation().getLatitude() != 0 && mApp.getGaodeLocation().getLongitude() != 0
                    && mCurLocation.distanceTo(mApp.getGaodeLocation()) > 10000) {
                return true;
            }else{
                return false;
            }

        }
        return false;
    }

    /**
     * Caches the views; must run before bindClick, which attaches listeners to them.
     */
    private void initView() {
        back = (RelativeLayout) findViewById(R.id.back);
        timeTv = (TextView) findViewById(R.id.time_tv);
        rl_location = (RelativeLayout) findViewById(R.id.rl_location);
        nameLocation = (TextView) findViewById(R.id.name_location);
        resetLocation = (TextView) findViewById(R.id.reset_location);
        statuInfo = (TextView) findViewById(R.id.statu_info);
        picIv = (ImageView) findViewById(R.id.pic_iv);
        picStatuIv = (ImageView) findViewById(R.id.pic_statu_iv);
        mapFrame = (FrameLayout) findViewById(R.id.map_frame);
        signIn = (TextView) findViewById(R.id.sign_in);
        checkRBGTexture = findViewById(R.id.check_rgb_texture);
        checkNIRTexture = findViewById(R.id.check_nir_texture);
    }

    private int clockType;

    /**
     * Sets up the screen for the record's type. N0_CLOCK offers the photo icon and, for today, the
     * blue sign-in button, then starts locating. FINISH_CLOCK shows the server photo and a marker
     * and hides every control. ERR_CLOCK and ERR_PHOTO show the server photo and marker and, for
     * today only, allow a retake and relocation; older error records just show the error text.
     */
    private void initClockthings() {
        if (mClock != null) {
            if (mClock.getClockType() == Clock.N0_CLOCK) {
                if (mClock.isToday()) {
                    signIn.setVisibility(View.VISIBLE);
                    signIn.setBackgroundColor(getResources().getColor(R.color.blue2));
                    signIn.setTextColor(getResources().getColor(R.color.white));
                    signIn.setText("签   到");
                }
                picStatuIv.setVisibility(View.VISIBLE);
                Glide.with(this).load(R.drawable.no_pic_shape).into(picIv);
                Glide.with(this).load(R.drawable.take_pic_icon).into(picStatuIv);
                setLocate();
            } else if (mClock.getClockType() == Clock.FINISH_CLOCK) {
                signIn.setVisibility(View.GONE);
                signIn.setBackgroundColor(getResources().getColor(R.color.grey_white));
                signIn.setTextColor(Color.parseColor("#66666666"));
                signIn.setText("已打卡");
                statuInfo.setTextColor(getResources().getColor(R.color.green_4DC0A4));
                statuInfo.setText("正常打卡");
                Glide.with(this).load(mClock.getPhotoServerPath()).into(picIv);

                // MapPos takes x then y, so longitude comes first and latitude second.
                Marker maker = new Marker(m_proj.fromWgs84(new MapPos(mClock.getdLon(), mClock.getdLat())),
                        getNomalMSB().buildStyle());
                m_vdsPoint.add(maker);

                locatClock();

                // A finished record cannot be relocated or retaken, so the location row and photo
                // icon are hidden.
                rl_location.setVisibility(View.GONE);
                picStatuIv.setVisibility(View.GONE);
            } else if (mClock.getClockType() == Clock.ERR_CLOCK) {
                if (mClock.isToday()) {
                    picStatuIv.setVisibility(View.VISIBLE);
                    signIn.setVisibility(View.VISIBLE);
                    signIn.setBackgroundColor(getResources().getColor(R.color.pic_tab14));
                    signIn.setTextColor(getResources().getColor(R.color.white));
                    signIn.setText("今日打卡异常，可重新打卡");

                    // Relocating refreshes mClock's coordinates and region before a new clock for
                    // today.
                    setLocate();
                } else {
                    statuInfo.setText("异常打卡！");
                    statuInfo.setTextColor(Color.parseColor("#FF6633"));
                    picStatuIv.setVisibility(View.GONE);
                    rl_location.setVisibility(View.GONE);
                    signIn.setVisibility(View.GONE);
                }


                Glide.with(this).load(mClock.getPhotoServerPath()).into(picIv);
                Glide.with(this).load(R.drawable.re_take_pic_icon).into(picStatuIv);

                Marker maker = new Marker(m_proj.fromWgs84(new MapPos(mClock.getdLon(), mClock.getdLat())),
                        getNomalMSB().buildStyle());
                m_vdsPoint.add(maker);

                locatClock();
            } else if (mClock.getClockType() == Clock.ERR_PHOTO) {
                if (mClock.isToday()) {
                    picStatuIv.setVisibility(View.VISIBLE);
                    signIn.setVisibility(View.VISIBLE);
                    signIn.setBackgroundColor(getResources().getColor(R.color.pic_tab14));
                    signIn.setTextColor(getResources().getColor(R.color.white));
                    signIn.setText("今日打卡异常，可重新打卡");

                    setLocate();
                } else {
                    statuInfo.setText("照片比对失败，异常打卡！");
                    statuInfo.setTextColor(Color.parseColor("#FF6633"));
                    picStatuIv.setVisibility(View.GONE);
                    rl_location.setVisibility(View.GONE);
                    signIn.setVisibility(View.GONE);
                }

                Glide.with(this).load(mClock.getPhotoServerPath()).into(picIv);
                Glide.with(this).load(R.drawable.re_take_pic_icon).into(picStatuIv);

                Marker maker = new Marker(m_proj.fromWgs84(new MapPos(mClock.getdLon(), mClock.getdLat())),
                        getNomalMSB().buildStyle());
                m_vdsPoint.add(maker);

                locatClock();
            }

            // bindClick already showed the current time, so a time that fails to parse as a long
            // leaves that shown; stampToDate is also given System.currentTimeMillis in bindClick,
            // so the stored time is read in the same unit.
            if (mClock.getTime() != null) {
                try {
                    long parseLong = Long.parseLong(mClock.getTime());
                    String time = TimeUtil.stampToDate(parseLong);
                    timeTv.setText(time);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Without an extra the screen behaves like today's unclocked record.
            mClock = new Clock();
            mClock.setClockType(Clock.N0_CLOCK);
            signIn.setVisibility(View.VISIBLE);
            signIn.setBackgroundColor(getResources().getColor(R.color.blue2));
            signIn.setTextColor(getResources().getColor(R.color.white));
            signIn.setText("签   到");
            picStatuIv.setVisibility(View.VISIBLE);
            Glide.with(this).load(R.drawable.no_pic_shape).into(picIv);
            Glide.with(this).load(R.drawable.take_pic_icon).into(picStatuIv);
            setLocate();
        }

    }

    /**
     * Path where the face activity writes its photo; sign-in needs it non-null and non-empty, and
     * once set the region lookup no longer updates the location label.
     */
    private File mTmpFile;

    /**
     * Builds the map and point layer, starts location tracking when the application object is
     * present, and wires the back, relocate, photo and sign-in handlers.
     */
    private void bindClick() {
        if (mApp != null) {
            mPicMapManager = new PicMapManager(this);
            mPicMapManager.setMapType(mMapType);

            mMapView = mPicMapManager.getMapView();
            // 加载底图
            mPicMapManager = new PicMapManager(this);
            mPicMapManager.setMapType(mMapType);

            mMapView = mPicMapManager.getMapView();
            // A view can have only one parent, so the MapView is detached from any earlier
            // container before joining mapFrame.
            if (mMapView.getParent() != null)
                ((ViewGroup) mMapView.getParent()).removeView(mMapView);
            mapFrame.addView(mMapView);
            m_proj = mMapView.getOptions().getBaseProjection();
            // 定位点数据源
            m_vdsPoint = new LocalVectorDataSource(mMapView.getOptions()
                    .getBaseProjection(), LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
            m_layerPoint = new VectorLayer(m_vdsPoint);
            mMapView.getLayers().add(m_layerPoint);

            // initLocation needs mPicMapManager and mMapView, so it runs only after the map is set
            // up.
            initLocation();
        }

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Shows the current time; initClockthings may replace it with the record's time.
        timeTv.setText(TimeUtil.stampToDate(System.currentTimeMillis()));

        resetLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setLocate();
            }
        });

        // Opens the face check only during clock time and after a region code is on mClock; the
        // result arrives in onActivityResult with request code 1.
        picStatuIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isClockTime) {
                    Toast.makeText(PunchDetailActivity.this, "请在上午8点到18点之间打卡！", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(mClock.getXzqdm())) {
                    Toast.makeText(PunchDetailActivity.this, "请先定位区域！", Toast.LENGTH_SHORT).show();
                    return;
                }

                // A fresh file is made on every tap, so a retake replaces the earlier photo path.
                mTmpFile = OtherUtils.createFile(PunchDetailActivity.this);
                Intent mIntent = new Intent();
                mIntent.putExtra("filePath", mTmpFile.getPath());
                mIntent.putExtra("isFirst",isFirstFace);
                mIntent.setClass(PunchDetailActivity.this, FaceLivenessExpActivity.class);
                startActivityForResult(mIntent, 1);
            }
        });

        // Uploads mClock after checking the region code, the photo file and the fake-location
        // test, in that order.
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(mClock.getXzqdm())) {
                    Toast.makeText(PunchDetailActivity.this, "请先定位区域！", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (mTmpFile == null) {
                    Toast toast;
                    // The retake wording is used when the screen opened as ERR_CLOCK with a server
                    // photo already stored.
                    if (clockType == Clock.ERR_CLOCK && !TextUtils.isEmpty(mClock.getPhotoServerPath()))
                        toast = Toast.makeText(PunchDetailActivity.this, "请重新进行人脸识别！", Toast.LENGTH_SHORT);
                    else
                        toast = Toast.makeText(PunchDetailActivity.this, "请先进行人脸识别！", Toast.LENGTH_SHORT);
                    toast.show();
                    return;
                }
                // A zero-length file means the face activity came back without writing a photo.
                if (mTmpFile != null && mTmpFile.length() == 0) {
                    Toast toast;
                    if (clockType == Clock.ERR_CLOCK && !TextUtils.isEmpty(mClock.getPhotoServerPath()))
                        toast = Toast.makeText(PunchDetailActivity.this, "请重新进行人脸识别！", Toast.LENGTH_SHORT);
                    else
                        toast = Toast.makeText(PunchDetailActivity.this, "请先进行人脸识别！", Toast.LENGTH_SHORT);
                    toast.show();
                    return;
                }
                mClock.setPhotoPath(mTmpFile.getPath());
                // When the fix looks fake only a one-button warning is shown and nothing is
                // uploaded.
                if(inventedLocation()){
                    //疑似虚拟定位
                    LogoffDialog dlg = new LogoffDialog(PunchDetailActivity.this, null, "检测到虚拟定位，请诚信作业!", 1);
                    dlg.setOnDialogListener(new LogoffDialog.OnDialogListener() {

                        @Override
                        public void setConfirm(LogoffDialog dialog) {
                            dlg.dismiss();

                        }

                        @Override
                        public void setcancel(LogoffDialog dlg) {
                            dlg.dismiss();
                        }
                    });

                    //只显示一个按钮
                    dlg.setOperateStr(null, "确定");
                    dlg.show();
                    dlg.setWH(0.85,0.22);

                }else {
                    mProgress.setTitle("打卡数据上传中…");
                    mProgress.show();
                    // The upload runs in a Flowable composed with
                    // RxJavaUtil.flowableTransformerToMain before touching views; at most one
                    // value is emitted, so the ERROR backpressure strategy is never triggered, and
                    // failures carry the error text as the Throwable message.
                    Disposable disposable = Flowable.create((FlowableOnSubscribe<Boolean>) emitter -> {
                        // The county code is sent empty when no area is selected.
                        boolean ok = surveyLogic.uploadClockToServer(mClock, getDeviceId(mContext), mApp.getCurAreaEntity() == null ? "" : mApp.getCurAreaEntity().countyCode, error);
                        if (ok) {
                            emitter.onNext(ok);
                            emitter.onComplete();
                        } else {
                            emitter.onError(new Throwable(error.toString()));
                        }
                    }, BackpressureStrategy.ERROR).compose(RxJavaUtil.flowableTransformerToMain())
                            .subscribe(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean aBoolean) throws Exception {
                                    if (mProgress != null && mProgress.isShowing())
                                        mProgress.dismiss();
                                    Toast.makeText(PunchDetailActivity.this, "打卡成功", Toast.LENGTH_SHORT).show();
                                    Intent intent = new Intent("com.punch.list");
                                    // This local reads mClock's current type, which
                                    // onActivityResult set from the comparison; ERR_PHOTO keeps
                                    // the sign-in button for another attempt, other types hide the
                                    // controls.
                                    int clockType = mClock.getClockType();
                                    if (clockType == Clock.ERR_PHOTO) {
                                        signIn.setVisibility(View.VISIBLE);
                                        signIn.setBackgroundColor(getResources().getColor(R.color.pic_tab14));
                                        signIn.setTextColor(getResources().getColor(R.color.white));
                                        signIn.setText("今日打卡异常，可重新打卡");

                                        intent.putExtra("type", mClock.getClockType());
                                        // Listeners of "com.punch.list" receive the type and the
                                        // record time parsed as a long.
                                        intent.putExtra("time", Long.parseLong(mClock.getTime()));
                                        sendBroadcast(intent);
                                    } else {
                                        picStatuIv.setVisibility(View.GONE);
                                        signIn.setVisibility(View.GONE);

                                        intent.putExtra("type", mClock.getClockType());
                                        intent.putExtra("time", Long.parseLong(mClock.getTime()));
                                        sendBroadcast(intent);

                                        statuInfo.setText("正常打卡");
                                    }
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    if (mProgress != null && mProgress.isShowing())
                                        mProgress.dismiss();
                                    Toast.makeText(PunchDetailActivity.this, "打卡失败！" + throwable.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            });
                    // Held so onDestroy can cancel delivery if the screen closes mid-upload.
                    compositeDisposable.add(disposable);
                }


            }
        });
    }

    private boolean uuidResult;

    /**
     * Uses the IMEI, falling back to getMyUUID when it is null or equals the fixed value checked
     * here.
     */
    public static String getDeviceId(Context context) {
        String idStr = getIMEI(context);

        if (idStr == null || idStr.trim().equals("11223344")) {
            idStr = getMyUUID(context);
        }
        return idStr;
    }

    public static String getIMEI(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(TELEPHONY_SERVICE);
        // Android 8.0 (API 26) added getImei; older releases only have getDeviceId.
        if (Build.VERSION.SDK_INT >= 26) {
            return tm.getImei();
        }
        return tm.getDeviceId();
    }

    /**
     * Builds a UUID from hashes of the Android ID, the telephony device id and the SIM serial; the
     * same inputs give the same string on every call.
     */
    public static String getMyUUID(Context context) {

        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        //androidId + deviceId + sim卡序列号等硬件信息用来标示硬件唯一性
        String tmDevice = "" + tm.getDeviceId();
        // Prefixing "" turns a null value into the text "null", so hashCode is safe to call.
        String tmSerial = "" + tm.getSimSerialNumber();
        String androidId = "" + android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

        // The Android ID hash forms the most significant 64 bits; the device id hash is shifted
        // into the upper half of the least significant bits and OR'd with the serial hash.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
        return deviceUuid.toString();
    }

    /**
     * Zooms to 16 and centres the map on the record's stored coordinates.
     */
    private void locatClock() {
        if (mClock != null) {
            mMapView.setZoom(16, 0.5f);
            mMapView.setFocusPos(
                    m_proj.fromWgs84(new MapPos(mClock.getdLon(), mClock.getdLat())),
                    0.5f);
        }
    }

    /**
     * A new builder each call gives markers of size 18 scaled with screen density.
     */
    private MarkerStyleBuilder getNomalMSB() {
        MarkerStyleBuilder markBuilder = new MarkerStyleBuilder();
        markBuilder.setScaleWithDPI(true);
        markBuilder.setSize(18);
        return markBuilder;
    }


    /**
     * Sets up fine, low-power location criteria, then takes the overlay from mPicMapManager; when
     * there is none it warns and returns, leaving mCurLocation null so the fake-location test
     * returns false and onDestroy reports nothing.
     */
    private void initLocation() {
        lm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setAltitudeRequired(false);// 不要求海拔信息
        criteria.setBearingRequired(false);// 不要求方位信息
        criteria.setCostAllowed(true);// 是否允许付费
        criteria.setPowerRequirement(Criteria.POWER_LOW);// 对电量的要求,低耗电
        lm.getBestProvider(criteria, true);

        m_myLocationOverlay = mPicMapManager.getMyLocationOverlay();
        if (m_myLocationOverlay == null) {
            Toast.makeText(this, "请先定位再进行人脸识别", Toast.LENGTH_SHORT).show();
            return;
        }

        m_myLocationOverlay.enableMyLocation();
        // With a fix already known the map centres on it and mCurLocation is filled at once.
        if (m_myLocationOverlay.getMyLocation() != null) {
            mMapView.setFocusPos(mPicMapManager.getMyLocationPos(), 0.5f);
            mCurLocation = m_myLocationOverlay.getLastFix();
            m_myLocationOverlay.setLocate();

        }
        m_myLocationOverlay
                .setOnLocationChangedListener(new MyLocationOverlay.OnLocationChangedListener() {

                    // Each change copies the overlay's last fix, keeping mCurLocation current for
                    // the fake-location test.
                    @Override
                    public void onLocationChanged(Location location) {
                        mCurLocation = m_myLocationOverlay.getLastFix();
                    }
                });

        mCurLocation = m_myLocationOverlay.getLastFix();

    }

    /**
     * Disables the relocate button, centres on the selected area, asks LocUtil.locate for a fix
     * and reads its outcome code, then looks up the region for the fix in the background and
     * re-enables the button when that finishes.
     */
    private void setLocate() {
        if (mApp.getCurAreaEntity() != null) {
            mMapView.setFocusPos(m_proj.fromWgs84(
                    new MapPos(mApp.getCurAreaEntity().longitude, mApp.getCurAreaEntity().latitude)), 0.3f);
            mMapView.setZoom(15.0f, 0.0f);
        }
        resetLocation.setEnabled(false);
        resetLocation.setText("正在定位…");
        if (m_myLocationOverlay == null)
            m_myLocationOverlay = mApp.getMyLocationOverlay();
        AtomicInteger atomicInteger = new AtomicInteger();
        LocUtil.locate(m_myLocationOverlay, Common.IS_LOCATE_BY_CELL ,mApp.getGaodeLocation(), 60000L, mApp.getGaodedLocationTime(), 200, atomicInteger);
        // Outcome 3 shows the indoor-location hint and stops without a region lookup; outcome 1
        // only warns that the position is not fresh and continues.
        if (atomicInteger.get() == 3) {
            ToastUtil.showMsg(this, "暂未定位到您的位置,请在设置中打开室内定位！");
            resetLocation.setText("重新定位");
            resetLocation.setEnabled(true);
            return;
        } else {
            if (atomicInteger.get() == 1) {
                ToastUtil.showMsg(this, "未获取到最新位置，请在开阔处重新定位！");
            }
        }

        m_myLocationOverlay.setLocate();
        mMapView.setZoom(16, 0.5f);
        mMapView.setFocusPos(
                mMapView.getOptions()
                        .getBaseProjection()
                        .fromWgs84(
                                PubDef.GeoPointToMapPos(m_myLocationOverlay.getMyLocation())),
                0.5f);

        // Runs the region lookup in an Observable composed with RxJavaUtil.transformerToMain, so
        // the consumers below update views.
        Disposable disposable = Observable.create(new ObservableOnSubscribe<Clock>() {
            @Override
            public void subscribe(ObservableEmitter<Clock> e) throws Exception {
                MapPos mapPos = PubDef.GeoPointToMapPos(m_myLocationOverlay.getMyLocation());
                // Without a fix an error is emitted and mClock keeps its old coordinates.
                if (mapPos != null) {
                    // x is longitude and y latitude, matching how initClockthings builds MapPos
                    // from the record.
                    mClock.setdLon(mapPos.getX());
                    mClock.setdLat(mapPos.getY());
                    boolean ok = surveyLogic.getRegionNameFromServer(mClock, error);

                    if (ok) {
                        e.onNext(mClock);
                        e.onComplete();
                    } else {
                        e.onError(new Throwable(error.toString()));
                    }

                } else {
                    e.onError(new Throwable("没有定位信息，请开阔处定位！"));
                }
            }
        }).compose(RxJavaUtil.transformerToMain())
                .subscribe(new Consumer<Clock>() {

                    @Override
                    public void accept(Clock clock) throws Exception {
                        resetLocation.setText("重新定位");
                        resetLocation.setEnabled(true);
                        // Once a photo file exists the region label is left as it is, though the
                        // button is still re-enabled above.
                        if (mTmpFile != null) {
                            return;
                        }
                        if (clock.getXzqmc() != null && clock.getXzqmc().length() > 0) {
                            nameLocation.setText("当前定位区县：" + clock.getXzqmc());
                        } else {
                            Toast.makeText(PunchDetailActivity.this, "获取定位区域失败！", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        resetLocation.setText("重新定位");
                        resetLocation.setEnabled(true);
                        // Re-enables the button so the user can retry, and shows the error text
                        // with the failure message.
                        Toast.makeText(PunchDetailActivity.this, "获取定位区域失败！" + throwable.getMessage().toString(), Toast.LENGTH_SHORT).show();
                    }
                });

        compositeDisposable.add(disposable);

    }


    /**
     * Handles the face check result. RESULT_OK with request code 1 previews the photo and, unless
     * the record is ERR_CLOCK, sends it for comparison in the background and sets mClock to
     * FINISH_CLOCK or ERR_PHOTO. Result code 101 marks ERR_PHOTO and drops the file path so
     * sign-in asks for a new check.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            //认证成功，获取是否首次认证信息
            isFirstFace = this.getIntent().getBooleanExtra("result",false);
            if (requestCode == 1) {
                // 没有进行人脸识别
                if (mTmpFile.length() == 0) {
                    Toast.makeText(PunchDetailActivity.this, "人脸识别失败，请重新进行人脸识别！", Toast.LENGTH_SHORT).show();
                    return;
                }
                Glide.with(this).load(mTmpFile).apply(new RequestOptions().override(PREFER_HEIGHT, PREFER_WIDTH)).into(picIv);
                picStatuIv.setVisibility(View.VISIBLE);
                picStatuIv.setImageResource(R.drawable.re_take_pic_icon);
                // An ERR_CLOCK record skips the comparison and keeps its type; sign-in then
                // uploads the new photo directly.
                if (mClock.getClockType() == Clock.ERR_CLOCK) {
                    return;
                }
                mProgress.setTitle("照片比对中…");
                mProgress.show();
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    private boolean comparisonPhotos;

                    @Override
                    public void run() {
                        // A fresh buffer per comparison holds the result code that the UI-thread
                        // step reads after the call returns.
                        stringBuffer = new StringBuffer();
                        comparisonPhotos = surveyLogic.uploadClockComparisonPhotos(mTmpFile, stringBuffer, error);

                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mProgress != null && mProgress.isShowing())
                                    mProgress.dismiss();

                                if (comparisonPhotos) {
                                    signIn.setTextColor(getResources().getColor(R.color.white));
                                    // The button colour follows the type the screen opened with,
                                    // not the type just set on mClock.
                                    if (clockType == Clock.N0_CLOCK)
                                        signIn.setBackgroundColor(getResources().getColor(R.color.blue2));
                                    else
                                        signIn.setBackgroundColor(getResources().getColor(R.color.pic_tab14));

                                    // "1" marks a match and sets FINISH_CLOCK; any other code sets
                                    // ERR_PHOTO and opens the failure dialog, which distinguishes
                                    // "2".
                                    if (stringBuffer.toString().equals("1")) {
                                        statuInfo.setText("照片比对成功！");
                                        statuInfo.setTextColor(getResources().getColor(R.color.green_4DC0A4));
                                        mClock.setClockType(Clock.FINISH_CLOCK);
                                    } else {
                                        statuInfo.setText("照片比对失败！");
                                        statuInfo.setTextColor(Color.parseColor("#FF6633"));
                                        mClock.setClockType(Clock.ERR_PHOTO);
                                        photoComFailDialog(stringBuffer);
                                    }
                                } else {
                                    statuInfo.setText("照片比对失败！");
                                    statuInfo.setTextColor(Color.parseColor("#FF6633"));
                                    // A failed call is treated like a mismatch, so a later upload
                                    // carries ERR_PHOTO.
                                    mClock.setClockType(Clock.ERR_PHOTO);
                                    Toast.makeText(PunchDetailActivity.this, "照片比对失败！" + error.toString(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                });


            }

        } else if (resultCode == RESULT_CANCELED) {
            Log.d("打卡",String.valueOf(resultCode));
        }else if (resultCode == 101) {
            mClock.setClockType(Clock.ERR_PHOTO);
            // Clearing the path makes the sign-in handler ask for a new face check.
            mTmpFile = null;
            Toast.makeText(PunchDetailActivity.this, "照片活体检测失败！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Result code of the latest photo comparison, written on a worker thread and read on the UI
     * thread after it.
     */
    private StringBuffer stringBuffer;

    /**
     * 照片比对不通过弹窗
     */
    private void photoComFailDialog(StringBuffer stringBuffer) {
        if (stringBuffer.toString().equals("2")) {
            logoffDlg = new LogoffDialog(this, null, "您的照片比对失败，请正面拍摄脸部\n(原因：" + error.toString() + ")", 4);
            logoffDlg.setHighlightStr("(原因：" + error.toString() + ")");
        } else {
            logoffDlg = new LogoffDialog(this, null, "您的照片比对失败，样本头像\n未在该系统备案", 2);
        }
        //只显示一个按钮
        logoffDlg.setOperateStr(null, "确定");
        logoffDlg.setOnDialogListener(new LogoffDialog.OnDialogListener() {

            @Override
            public void setConfirm(LogoffDialog dlg) {
                // Dismisses through the field, which holds the same dialog that invoked this
                // listener.
                logoffDlg.dismiss();


            }

            @Override
            public void setcancel(LogoffDialog dlg) {
                dlg.dismiss();
            }
        });
        logoffDlg.show();

        logoffDlg.setWH(0.92, 0.21);
    }


}
