/*
 * Drives a detail screen shown over the map in MainActivity. initUI inflates the layout once,
 * looks up its views, opens a bottom ScrollLayout panel, hooks satellite-status updates and the
 * audio recorder, binds clicks, and puts a fresh vector layer on the map. A finished recording is
 * measured, turned into a Media record tied to bean.xcId, hashed with MD5 and SM3, stored through
 * IQueryDbManager and then handed to the base-info fragment. locate and moveToCenter reposition
 * the map using m_proj and the maxOffset set by initUI, so initUI should run first. A task list is
 * fetched once into xcTaskList, and intoGuideMap hands a point to the Baidu or AMap app through an
 * intent URI.
 */
package com.garralin.cloudquery_leader.iquery.ui;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.net.interf.XcInterface;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.record.AudioRecordButton;
import com.garralin.cloudquery_leader.iquery.bean.IQueryBean;
import com.garralin.cloudquery_leader.iquery.db.IQueryDbManager;
import com.garralin.cloudquery_leader.iquery.fragment.IQueryBaseInfoFragment;
import com.garralin.cloudquery_leader.location.LocUtil;
import com.garralin.cloudquery_leader.location.MyLocationOverlay;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.ActivityUtil;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.GpsUtils;
import com.garralin.cloudquery_leader.util.Md5Util;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.OnInterceptFramLayout;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.ui.VectorElementClickInfo;
import garralin.tdtlibrary.util.GeoPoint;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import sm3.Sm3Util;

/**
 * @Description: 详细界面功能类
 */
public class IQueryDetailMgr extends BaseUIMgr implements View.OnClickListener, BaseFragment.OnKeyBoardLister {

    /**
     * Its text is appended to the toast shown when IQueryDbManager.addMedia rejects a recorded
     * audio Media.
     */
    private final StringBuffer strErr = new StringBuffer();

    /**
     * Receives finished recordings and record-permission changes; a recording is only processed
     * while this is non-null.
     */
    private IQueryBaseInfoFragment jbxxFragment;

    private ViewGroup rootLayout;
    private ImageView backSnapDetail;
    private RelativeLayout snapDetailWidgets;
    private ImageView snapDetailIvFocus;
    private ImageView snapDetailIvLocate;
    private ImageView snapDetailIvNav;
    private ImageView snapDetailIvCloud;
    private ImageView iv_satellite;
    private TextView tv_satellite;
    private LinearLayout photoSnapDetail;
    private LinearLayout wySnapDetail;
    private LinearLayout wyJbxxDetail;
    private OnInterceptFramLayout frame;


    private ScrollLayout scrollLayout;
    private LinearLayout bottomActionLayout;
    private LinearLayout delPhotoReal;
    private LinearLayout savePhotoReal;
    private LinearLayout backPhotoReal;

    private LinearLayout bottomAction;
    private View bottomSave;
    private View bottomUpload;

    /**
     * Largest panel offset in pixels, about half the real screen height plus 54dp; moveToCenter
     * also reads it to find the panel's top edge.
     */
    private int maxOffset;
    /**
     * Offset, 104dp in pixels, that the panel uses for its exit position.
     */
    private int exitOffset;

    private View audioRecordView;
    private AudioRecordButton audioRecordBt;

    /**
     * Created once and reused, so repeated initUI calls register the same listener object instead
     * of a new one each time.
     */
    private GpsUtils.OnSatelliteListener mOnSatelliteListener;
    private ProgressDialog mProgress;
    private MyLocationOverlay myLocationOverlay;

    /**
     * Map focus point recorded after locate last recentered the map; a later locate skips zooming
     * while the focus is still within 10 E6 units of it.
     */
    private GeoPoint lastLoca;
    //保存获取到的项目列表信息功能标识
    private List<LownerConfigInfo> xcTaskList;

    /**
     * Holds the task-list subscription made in initFilterBizDatas.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    private GpsUtils mGpsUtils;
    /**
     * Data source and layer are replaced together by initLayer; the old layer is removed from the
     * map before a new pair is made.
     */
    private LocalVectorDataSource m_vdsPolygon = null;
    private VectorLayer m_layerPolygon = null;
    /**
     * Projection used for every conversion between map positions and GeoPoints in this class.
     */
    private final Projection m_proj;

    /**
     * Its xcId becomes both the owner id of each recorded Media and a folder in that Media's
     * server path.
     */
    private IQueryBean bean;


    //初始化界面
    private void initUI() {
        // The layout is inflated only on the first call; later calls reuse the same view tree and
        // only look the views up again.
        if (null == rootLayout) {
            rootLayout = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.iquery_detail_layout,
                    null);
        }
        backSnapDetail = (ImageView) rootLayout.findViewById(R.id.back_snap_detail);
        scrollLayout = (ScrollLayout) rootLayout.findViewById(R.id.scroll_layout);
        photoSnapDetail = (LinearLayout) rootLayout.findViewById(R.id.photo_snap_detail);
        wySnapDetail = (LinearLayout) rootLayout.findViewById(R.id.wy_snap_detail);
        wyJbxxDetail = (LinearLayout) rootLayout.findViewById(R.id.wy_jbxx_detail);
        frame = (OnInterceptFramLayout) rootLayout.findViewById(R.id.frame);
        iv_satellite = (ImageView) rootLayout.findViewById(R.id
                .activity_selfcamera_iv_satellite);
        tv_satellite = (TextView) rootLayout.findViewById(R.id
                .activity_selfcamera_tv_satellite);
        if (mOnSatelliteListener == null) {
            mOnSatelliteListener = new GpsUtils.OnSatelliteListener() {
                @Override
                public void onSatelliteChange() {
                    // Each satellite change redraws the satellite icon and text that initUI looked
                    // up.
                    GpsUtils.refreshSatellite(iv_satellite, tv_satellite);
                }
            };
        }
        // The listener is only registered when a GpsUtils instance is present; otherwise the
        // satellite widgets are not refreshed.
        if (mGpsUtils != null) {
            mGpsUtils.addOnSatelliteListener(mOnSatelliteListener);
        }


        //拍照详情界面界面
        snapDetailWidgets = (RelativeLayout) rootLayout.findViewById(R.id.snap_detail_widgets);
        snapDetailIvFocus = (ImageView) rootLayout.findViewById(R.id.snap_detail_iv_focus);
        snapDetailIvLocate = (ImageView) rootLayout.findViewById(R.id.snap_detail_iv_locate);
        snapDetailIvNav = (ImageView) rootLayout.findViewById(R.id.snap_detail_iv_nav);
        snapDetailIvCloud = (ImageView) rootLayout.findViewById(R.id.snap_detail_iv_cloud);

        bottomActionLayout = (LinearLayout) rootLayout.findViewById(R.id.bottom_action_layout);
        delPhotoReal = (LinearLayout) rootLayout.findViewById(R.id.del_photo_real);
        savePhotoReal = (LinearLayout) rootLayout.findViewById(R.id.save_photo_real);
        backPhotoReal = (LinearLayout) rootLayout.findViewById(R.id.back_photo_real);

        //初始化scrollLayout，使其保持在打开状态
        maxOffset = (int) (DensityUtil.getRealHeight(mContext) * 0.5) + DensityUtil.dip2px(mContext,
                54);
        scrollLayout.setMaxOffset(maxOffset);
        exitOffset = DensityUtil.dip2px(mContext, 104);
        scrollLayout.setExitOffset(exitOffset);
        scrollLayout.setIsSupportExit(true);
        scrollLayout.setAllowHorizontalScroll(false);
        scrollLayout.setOnScrollChangedListener(mOnScrollChangedListener);
        // Opening comes after the offsets, exit support and scroll listener are set, so the panel
        // opens with these values and reports its status.
        scrollLayout.setToOpen();

        bottomAction = (LinearLayout) rootLayout.findViewById(R.id.bottom_action);
        bottomSave = rootLayout.findViewById(R.id.bottom_save);
        bottomUpload = rootLayout.findViewById(R.id.bottom_upload);

        // Passes the status that setToOpen just produced so the widgets match the panel on first
        // display.
        refreshWidgetLoc(scrollLayout.getCurrentStatus());
        initAudioView();
        bindClick();
        // The map layer is set up last, after all views are bound.
        initLayer();
    }


    private void initAudioView() {
        audioRecordView = rootLayout.findViewById(R.id.audioRecord_bt_parent);
        audioRecordBt = (AudioRecordButton) rootLayout.findViewById(R.id.audioRecord_bt);
        // Caps a recording at 3 * 60, that is 180.
        audioRecordBt.setMaxRecordTime(3 * 60);
        checkAudioRecordPermission();
        audioRecordBt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Permission is rechecked on every touch, so granting or revoking it in system
                // settings takes effect without rebuilding the screen.
                Boolean tempIsHasAccess = ContextCompat.checkSelfPermission(mContext, Manifest
                        .permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
                if (tempIsHasAccess) {
                    // The button and the fragment are only updated when the cached flag differs
                    // from the real permission state.
                    if (!audioRecordBt.isHasRecordPromission()) {
                        audioRecordBt.setHasRecordPromission(true);
                        if (jbxxFragment != null) {
                            jbxxFragment.setHasRecordPromission(true);
                        }

                    }
                } else {
                    if (audioRecordBt.isHasRecordPromission()) {
                        audioRecordBt.setHasRecordPromission(false);
                        if (jbxxFragment != null) {
                            jbxxFragment.setHasRecordPromission(false);
                        }
                    }
                    // Without permission each touch shows this toast and asks again through
                    // checkAudioRecordPermission.
                    Toast.makeText(mContext, "请打开录音权限，录音功能无法使用！", Toast
                            .LENGTH_SHORT).show();
                    checkAudioRecordPermission();
                }
                // Returning false leaves the event unconsumed so AudioRecordButton still handles
                // the touch itself.
                return false;
            }
        });
        audioRecordBt.setOnAudioTouchListener(new AudioRecordButton.OnAudioTouchListener() {
            @Override
            public void onActionDown() {
                // The panel is disabled while the button is held so finger movement during
                // recording does not drag the panel; onActionUp enables it again.
                scrollLayout.setEnabled(false);
            }

            @Override
            public void onActionUp() {
                scrollLayout.setEnabled(true);
            }
        });
        audioRecordBt.setAudioFinishRecorderListener(new AudioRecordButton
                .AudioFinishRecorderListener() {
            @Override
            public void onFinished(float seconds, final String filePath) {
                if (jbxxFragment != null) {
                    // One ProgressDialog is created lazily and reused for later recordings.
                    if (mProgress == null) {
                        mProgress = new ProgressDialog(mContext);
                        mProgress.setCanceledOnTouchOutside(false);
                    }
                    mProgress.setMessage("loading...");
                    // Stops before showing the dialog when the activity is finishing, so the
                    // recording is then not saved.
                    if (ActivityUtil.isActivityFinishing(mContext)) {
                        return;
                    }
                    mProgress.show();
                    Disposable disposable = Observable.create(new ObservableOnSubscribe<Media>() {

                                @Override
                                public void subscribe(ObservableEmitter<Media> e) throws Exception {


                                    // MediaPlayer is used only to read the duration and is
                                    // released right away; when it cannot open the file, the
                                    // stream ends with an error and the error toast shows.
                                    MediaPlayer mediaPlayer = MediaPlayer.create(mContext, Uri.parse(filePath));
                                    if (mediaPlayer != null) {
                                        int duration = mediaPlayer.getDuration();
                                        mediaPlayer.release();
                                        // Duration is in milliseconds and truncated to whole
                                        // seconds with a floor of 1: 800 ms gives 0 and then 1,
                                        // 2500 ms gives 2.
                                        int timeLength = duration / 1000;
                                        if (timeLength == 0) {
                                            timeLength = 1;
                                        }
                                        Media tag = new Media();
                                        // Each recording gets a random UUID, so the same file
                                        // recorded twice becomes two separate records.
                                        tag.setId(UUID.randomUUID().toString());
                                        tag.setLocalPath(filePath);
                                        tag.setType(3);
                                        // The creation time in milliseconds is stored as text and
                                        // reused below as a folder in the server path.
                                        tag.setTime(String.valueOf(System.currentTimeMillis()));
                                        tag.setTimeLength(timeLength);
                                        tag.setGalleryOrDailyTaskId(bean.xcId);


                                        File file = new File(filePath);
                                        tag.setServerpath("media/" + mApp.getUserID() + "/" + bean
                                                .xcId + "/" + tag.getTime() + "/3/" + file.getName());
                                        // Both values are read from the "user" preferences and
                                        // default to an empty string when missing.
                                        tag.setPsry((String) SharedPrefrencesUtil.getData
                                                (mContext, "user", "rname", ""));
                                        tag.setZsdm((String) SharedPrefrencesUtil.getData(mContext,
                                                "user", "certcode", ""));
                                        // Both an MD5 hash and an SM3 hash of the local file are
                                        // stored with the record.
                                        tag.setHash(Md5Util.getFileMD5(tag.getLocalPath()));
                                        tag.setHash_sm3(Sm3Util.getFileHash(new File(tag.getLocalPath())));
                                        e.onNext(tag);
                                        e.onComplete();
                                    } else {
                                        e.onError(new Throwable("录音文件获取失败！"));
                                    }

                                }
                            }).compose(RxJavaUtil.<Media>transformerToMain())
                            .subscribe(new Consumer<Media>() {
                                        @Override
                                        public void accept(Media media) throws Exception {
                                            // The dialog is dismissed before the result is
                                            // handled, both here and in the error consumer.
                                            if (mProgress != null && mProgress.isShowing()) {
                                                mProgress.dismiss();
                                            }
                                            // The fragment only gets the Media after it is stored
                                            // in the database; on failure the user just sees a
                                            // toast.
                                            if (!IQueryDbManager.getInstance().addMedia(media)) {
                                                Toast.makeText(mContext, "保存语音失败：" + strErr
                                                        .toString(), Toast.LENGTH_SHORT).show();
                                            } else {
                                                jbxxFragment.addAudio(media);
                                            }
                                        }
                                    },
                                    new Consumer<Throwable>() {
                                        @Override
                                        public void accept(Throwable throwable) throws Exception {
                                            if (mProgress != null && mProgress.isShowing()) {
                                                mProgress.dismiss();
                                            }
                                            Toast.makeText(mContext, throwable.getMessage(),
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    });
                }
            }
        });
    }

    /**
     * 初始化数据过滤列表
     */
    private void initFilterBizDatas() {
        // Returns early when the list already holds tasks, so it is fetched at most once per
        // successful non-empty load; an empty or null list is fetched again.
        if (CollectionUtil.isNotEmpty(xcTaskList)) {
            return;
        }
        Disposable disposable = Observable.create(new ObservableOnSubscribe<List<LownerConfigInfo>>() {
                    @Override
                    public void subscribe(ObservableEmitter<List<LownerConfigInfo>> e) throws Exception {
                        ArrayList<LownerConfigInfo> list = new ArrayList<>();
                        StringBuffer errStr = new StringBuffer();
                        // getXcTasks fills the list and returns true, or writes its reason into
                        // errStr and returns false, which becomes the stream error.
                        if (XcInterface.getInstance(mContext).getXcTasks(list, errStr)) {
                            e.onNext(list);
                            e.onComplete();
                        } else {
                            e.onError(new Throwable(errStr.toString()));
                        }
                    }
                }).compose(RxJavaUtil.<List<LownerConfigInfo>>transformerToMain())
                .subscribe(new Consumer<List<LownerConfigInfo>>() {
                               @Override
                               public void accept(List<LownerConfigInfo> xcTasks) throws Exception {
                                   // The existing list object is cleared and refilled rather than
                                   // replaced, so any holder of the reference sees the new tasks.
                                   if (xcTaskList == null) {
                                       xcTaskList = new ArrayList<>();
                                   } else {
                                       xcTaskList.clear();
                                   }
                                   if (xcTasks != null) {
                                       xcTaskList.addAll(xcTasks);
                                   }
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {

                            }
                        });
        // Kept in the composite so the running request can be disposed with the others.
        compositeDisposable.add(disposable);
    }

    // 初始化矢量图层
    private void initLayer() {
        ((MainActivity) mContext).showMap();
        ((MainActivity) mContext).hideMapButtons();
        // Removing the previous layer first keeps repeated initUI calls from stacking polygon
        // layers on the map.
        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPolygon);
        }
        // A KD-tree spatial index is used for the new data source.
        m_vdsPolygon = new LocalVectorDataSource(m_proj, LocalSpatialIndexType
                .LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_layerPolygon = new VectorLayer(m_vdsPolygon);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        m_layerPolygon.setVisible(true);
        // Returning false means clicks on this layer's elements are not consumed here.
        m_layerPolygon.setVectorElementEventListener(new VectorElementEventListener() {

            @Override
            public boolean onVectorElementClicked(VectorElementClickInfo info) {
                return false;
            }
        });
    }

    private void invalidateScrollLayout(ScrollLayout.Status currentStatus) {

        // Maps a panel status to the matching setter; any other status leaves the panel as it is.
        switch (currentStatus) {
            case OPENED:
                scrollLayout.setToOpen();
                break;
            case EXIT:
                scrollLayout.setToExit();
                break;
            case CLOSED:
                scrollLayout.setToClosed();
                break;
            default:
                break;
        }
    }

    // 将点移到地图可见区域（面板上方）的中心
    private void moveToCenter(GeoPoint geoPoint) {
        MapPos mapPos;
        // In GCJ-02 mode the WGS-84 input is converted first so it matches the map's coordinates.
        if (mApp.is_gcj02) {
            geoPoint = GCJ02Util.gps84ToGcj02Geo(geoPoint);
        }

        // Screen top-left, just under the status bar, and bottom-right corners, turned into geo
        // points to measure the visible latitude span.
        ScreenPos lefttopScreen = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));
        ScreenPos rightButtonScreen = new ScreenPos(DensityUtil.getScreenWidth(mContext),
                DensityUtil.getScreenHeight(mContext));
        MapPos lefttopGlobe = ((MainActivity) mContext).getMapView().screenToMap(lefttopScreen);
        MapPos rightButtonGlobe = ((MainActivity) mContext).getMapView().screenToMap
                (rightButtonScreen);
        GeoPoint leftTopGeo = com.garralin.cloudquery_leader.app.PubDef.getGeoPointFromPosOnMap(m_proj, lefttopGlobe);
        GeoPoint rightButtonGeo = com.garralin.cloudquery_leader.app.PubDef.getGeoPointFromPosOnMap(m_proj, rightButtonGlobe);
        ScreenPos queryPoint = null;
        // A screen point level with the panel's top edge: screen height minus (maxOffset minus
        // 44dp).
        queryPoint = new ScreenPos(DensityUtil.getScreenWidth(mContext),
                DensityUtil.getScreenHeight(mContext) - (maxOffset - DensityUtil.dip2px(mContext,
                        44)));
        MapPos queryMapGlobe = ((MainActivity) mContext).getMapView().screenToMap(queryPoint);
        GeoPoint queryGeo = com.garralin.cloudquery_leader.app.PubDef.getGeoPointFromPosOnMap(m_proj, queryMapGlobe);
        int currentLongder = geoPoint.getLongitudeE6();
        // This simplifies to lat + (bottomLat - queryLat) / 2, moving the focus by half the
        // panel's latitude span. For example, a bottom latitude of 39000000 and a panel-edge
        // latitude of 39010000 lower the focus by 5000, so the point shows centered in the map
        // area above the panel.
        int currentLatiude = (int) (geoPoint.getLatitudeE6() + (rightButtonGeo.getLatitudeE6() -
                leftTopGeo
                        .getLatitudeE6()) * 1.0f / 2 - (queryGeo.getLatitudeE6() - leftTopGeo.getLatitudeE6()) *
                1.0f / 2);
        geoPoint = new GeoPoint(currentLatiude, currentLongder);

        // The focus is set on the shifted point, not the input point; the second argument is 0.5f.
        mapPos = com.garralin.cloudquery_leader.app.PubDef.getPosOnMapFromGeoPoint(m_proj, geoPoint);
        ((MainActivity) mContext).getMapView().setFocusPos(mapPos, 0.5f);
    }

    private boolean locate(boolean isMustSetCenter) {
        // The overlay is taken from the application once and kept for later calls.
        if (myLocationOverlay == null) {
            myLocationOverlay = mApp.getMyLocationOverlay();
        }
        // LocUtil.locate writes its warning type into this holder, which the code reads right
        // after the call.
        AtomicInteger locWarnType = new AtomicInteger();
        LocUtil.locate(myLocationOverlay, Common.IS_LOCATE_BY_CELL, mApp.getGaodeLocation(),
                60000L, mApp.getGaodedLocationTime(),
                200, locWarnType);
        Log.i("setLocate", "locWarnType:" + locWarnType);
        // Type 3 ends the call with false and no map change; the toast only appears when the
        // caller asked for a forced recenter.
        if (locWarnType.get() == 3) {
            if (isMustSetCenter) {
                ToastUtil.showMsg(mContext, "暂未定位到您的位置");
            }
            return false;
        }
        // Type 1 only shows a toast, when a recenter was asked for, and then carries on to
        // recenter as normal.
        if (locWarnType.get() == 1) {
            if (isMustSetCenter) {
                ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
            }
        }
        MapPos tempMapPosLast = ((MainActivity) mContext).getMapView().getFocusPos();
        GeoPoint lastDBLocation = com.garralin.cloudquery_leader.app.PubDef.getGeoPointFromPosOnMap(m_proj, tempMapPosLast);
        if (lastLoca != null) {
            // A tolerance of 10 in E6 units is 0.00001 degrees on each axis; a smaller move counts
            // as the same place and returns true without zooming.
            int spand = 10;
            if (Math.abs(lastLoca.getLongitudeE6() - lastDBLocation.getLongitudeE6()) <= spand &&
                    Math.abs(lastLoca.getLatitudeE6() - lastDBLocation.getLatitudeE6()) <= spand) {
                return true;
            } else {
                // The map is zoomed to the overlay's location at level 16, then the new focus is
                // read back so lastLoca stores where the map really ended up.
                zoomToCenter(myLocationOverlay.getMyLocation(), 16f);
                tempMapPosLast = ((MainActivity) mContext).getMapView().getFocusPos();
                lastDBLocation = com.garralin.cloudquery_leader.app.PubDef.getGeoPointFromPosOnMap(m_proj, tempMapPosLast);
            }
        } else {
            zoomToCenter(myLocationOverlay.getMyLocation(), 16f);
            tempMapPosLast = ((MainActivity) mContext).getMapView().getFocusPos();
            lastDBLocation = com.garralin.cloudquery_leader.app.PubDef.getGeoPointFromPosOnMap(m_proj, tempMapPosLast);
        }
        // Every path that zoomed reaches here, so lastLoca always holds the focus read after the
        // latest zoom.
        lastLoca = lastDBLocation;
        return true;
    }

    private void intoGuideMap(int serviceType, com.garralin.cloudquery_leader.app.PubDef.GwPoint p) {
        StringBuffer errStr = new StringBuffer();
        Intent mIntent = new Intent();
        // Only serviceType 1 goes to Baidu; every other value goes to the AMap branch.
        if (serviceType == 1) {
            if (mApp.getSurveyLogic().getBaiDu(p, errStr)) {
                // The URI is built from p.dLat and p.dLon, read after getBaiDu returns true.
                String uri = "baidumap://map/navi?location=" + p.dLat + "," + p.dLon;
                mIntent.setData(Uri.parse(uri));
                mContext.startActivity(mIntent);
            } else {
                // On failure the reason is both shown to the user and written to the error log.
                ToastUtil.showMsg(mContext, "导航失败" + errStr);
                LogManager.saveErrLog(mContext, "百度导航失败" + errStr);
            }

        } else {
            if (mApp.getSurveyLogic().getGaoDe(p, errStr)) {
                // The AMap route URI uses the destination from p.dLat and p.dLon, read after
                // getGaoDe returns true, with fixed route options.
                String uri = "androidamap://route?sourceApplication=softname&dlat=" + p.dLat +
                        "&dlon=" + p.dLon + "&dname=目的地&dev=0&m=0&t=2&showType=1";
                mIntent.setData(Uri.parse(uri));
                mContext.startActivity(mIntent);
            } else {
                ToastUtil.showMsg(mContext, "导航失败" + errStr);
                LogManager.saveErrLog(mContext, "高德导航失败" + errStr);
            }

        }

    }
}
