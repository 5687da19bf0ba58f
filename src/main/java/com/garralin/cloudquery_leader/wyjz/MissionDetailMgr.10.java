/*
 * Drives the detail screen for one Mission laid over the map in MainActivity. setMission fills the
 * basic, JZ and attachment sections, snapshots the state and draws the mission overlays. Edits go
 * into a separate copy, mSaveMission, through setChooseResult. Broadcast receivers set flags for
 * new cloud results, task or mission deletion and GPS changes. They act at once if the screen is
 * visible; otherwise showLayoutFromStack applies them when the screen returns. hiddenLayout takes
 * the three vector layers off the map and saves the camera and scroll status, which
 * showLayoutFromStack restores. backBtnClick guards unsaved edits, then drops the copied media and
 * tears everything down through destroyLayout.
 */
package com.garralin.cloudquery_leader.wyjz;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.GpsUtils;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import com.garralin.cloudquery_leader.wyjz.adapter.AttachRecyclerAdapter;
import com.garralin.cloudquery_leader.wyjz.bean.Mission;
import com.garralin.cloudquery_leader.wyjz.bean.MissionMedia;
import com.garralin.cloudquery_leader.wyjz.bean.PolygonFillStyle;
import com.garralin.cloudquery_leader.wyjz.db.WyjzDbManager;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;

import garralin.tdtlibrary.util.GeoPoint;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MissionDetailMgr extends BaseUIMgr {
    private ViewGroup mMissionDetailLayout = null;
    private ImageView gps_status_iv;
    private TextView gps_status_tv;

    //属性栏布局
    private EditText et_info_wybz;

    /**
     * Read-only fields showing the values picked through setChooseResult, one per type code 3 to
     * 9.
     */
    private TextView tv_info_wjzlx,
            tv_info_tbbj,
            tv_info_gdxhbz,
            tv_info_wyrddl,
            tv_info_dcbz,
            tv_info_czcbs,
            tv_info_qsxz;

    /**
     * Row and divider for et_info_wybz; setChooseResult shows them only when the type-3 value is
     * "LXJZ".
     */
    private View info_wybz_view;
    private View info_wybz_divider;

    private enum DetailType{
        BASIC,//基础信息
        JZ,
        ATTACH
    }

    private ScrollLayout scrollLayout;//滑动布局
    private ScrollLayout.Status mStatus;//隐藏时滑动布局的状态

    /**
     * Starting offsets that addLayout copies into mLayoutMaxOffset and mLayoutExitOffset on every
     * add, so any change to the working offsets lasts only until the next add.
     */
    private int mInitLayoutMaxOffset;
    private int mInitLayoutExitOffset;

    /**
     * mLayoutMaxOffset is also the height that zoomToCenter cuts from the bottom of the screen
     * when it measures the visible map area.
     */
    private int mLayoutMaxOffset;
    private int mLayoutExitOffset;

    private ViewGroup bottom_nav;//底部导航栏
    private ViewGroup bottom_del;//底部删除栏

    private AttachRecyclerAdapter farPhotoAdapter;//远景图片适配器
    private AttachRecyclerAdapter nearPhotoAdapter;//近景图片适配器
    private AttachRecyclerAdapter featurePhotoAdapter;//特色图片适配器
    private AttachRecyclerAdapter scanAdapter;
    private AttachRecyclerAdapter videoAdapter;//视频适配器

    //原始数据
    private List<MissionMedia> farPhotoMedias = new ArrayList<>();
    private List<MissionMedia> nearPhotoMedias = new ArrayList<>();
    private List<MissionMedia> featurePhotoMedias = new ArrayList<>();
    private List<MissionMedia> scanMedias = new ArrayList<>();
    private List<MissionMedia> videoMedias = new ArrayList<>();

    /**
     * destroyLayout removes and nulls these layers. hiddenLayout only removes them from the map
     * and keeps the references so showLayoutFromStack can add them back.
     */
    private Projection mProj = null;
    private LocalVectorDataSource m_vdsPolygon = null;
    private LocalVectorDataSource m_vdsText = null;
    private LocalVectorDataSource m_vdsMarker = null;
    public VectorLayer m_layerPolygon = null;
    public VectorLayer m_layerText = null;
    public VectorLayer m_layerMarker = null;

    private int m_selMapType;
    private String mCityPath;

    /**
     * Camera saved by hiddenLayout; showLayoutFromStack restores it only when mCenterPos is
     * non-null.
     */
    private MapPos mCenterPos;
    private float mZoomLevel;

    /**
     * Mission state captured in setMission; destroyLayout broadcasts a change only if
     * mMission.state differs from it on exit.
     */
    private int mInitState;
    private PolygonFillStyle mPolygonFillStyle;


    /**
     * Reset to 1 by every setMission call before the attachment section is filled.
     */
    private int mSelMediaType = 1;
    private Mission mMission = null;
    /**
     * Editable copy filled by copyJzinfoToAnother in setMission; setChooseResult writes into it,
     * so calling setChooseResult before setMission throws a NullPointerException.
     */
    private Mission mSaveMission = null;

    /**
     * Compared by reference in onActivityResult to skip refreshing when the media being shot is
     * already the selected one.
     */
    private MissionMedia preSelMissionMedia = null;//之前拍摄的图片数据
    private MissionMedia previewMissionMedia = null;//正在拍摄的图片数据

    /**
     * When true, backBtnClick skips the unsaved-info check; destroyLayout resets it to false.
     */
    private boolean mIsMissionDel = false;
    private boolean isTakePicture = false;

    /**
     * Pending-deletion flags set by receivers while the screen is hidden; showLayoutFromStack
     * handles them and clears them.
     */
    private boolean mIsCurMissionSourceDel = false;
    private boolean mIsCurTaskSourceDel = false;
    private boolean mHasCloudResult = false;
    /**
     * Set only by showLayoutFromStack to bypass the unsaved-info check in backBtnClick, which
     * clears it again.
     */
    private boolean mIsForceReturn = false;

    /**
     * Shared error buffer that each WyjzDbManager call appends to and whose text is then logged.
     */
    private StringBuffer mStrErr = new StringBuffer();

    /**
     * The type code picks which mSaveMission field and label receive the value. Codes outside 3 to
     * 9 change nothing. For example, type 5 with "A" sets gdxhbz and tv_info_gdxhbz to "A". For
     * type 3 a null value throws on equals.
     */
    public void setChooseResult(String wjzlx, int type) {
        switch (type){
            case 3:
                mSaveMission.wjzlx = wjzlx;
                tv_info_wjzlx.setText(StringUtil.getString(wjzlx,""));
                // Any value other than "LXJZ" hides the wybz row and empties et_info_wybz, so no
                // hidden text is left from an earlier choice.
                if (wjzlx.equals("LXJZ")) {
                    info_wybz_view.setVisibility(View.VISIBLE);
                    info_wybz_divider.setVisibility(View.VISIBLE);
                } else {
                    info_wybz_view.setVisibility(View.GONE);
                    info_wybz_divider.setVisibility(View.GONE);
                    et_info_wybz.setText("");
                }
                break;
            case 4:
                mSaveMission.tbbj = wjzlx;
                tv_info_tbbj.setText(StringUtil.getString(wjzlx,""));
                break;

            case 5:
                mSaveMission.gdxhbz = wjzlx;
                tv_info_gdxhbz.setText(StringUtil.getString(wjzlx,""));
                break;
            case 6:
                mSaveMission.wyrddl = wjzlx;
                tv_info_wyrddl.setText(StringUtil.getString(wjzlx,""));
                break;
            case 7:
                mSaveMission.dcbz = wjzlx;
                tv_info_dcbz.setText(StringUtil.getString(wjzlx,""));
                break;
            case 8:
                mSaveMission.czcbz = wjzlx;
                tv_info_czcbs.setText(StringUtil.getString(wjzlx,""));
                break;
            case 9:
                mSaveMission.bghqsxz = wjzlx;
                tv_info_qsxz.setText(StringUtil.getString(wjzlx,""));
                break;
        }
    }

    /**
     * The state is snapshotted before anything else so destroyLayout can detect changes. The views
     * are filled from mMission. The copy is made only afterwards, so it starts equal to the
     * mission just shown. Overlays are drawn last.
     */
    public void setMission(Mission mission, PolygonFillStyle polygonFillStyle, int selMapType, String cityPath) {
        this.mMission = mission;
        mInitState = mission.state;
        mPolygonFillStyle = polygonFillStyle;
        m_selMapType = selMapType;
        mCityPath = cityPath;
        getAndRefreshCloudView();
        setMissionBasicInfo(mMission);
        setMissionJzInfo(mMission);
        mSelMediaType = 1;
        setMissionAttachInfo(mMission);
        //自己新增的图斑显示删除栏，否则显示导航栏
        if (mMission.isMyCreate){
            bottom_del.setVisibility(View.VISIBLE);
            bottom_nav.setVisibility(View.GONE);
        }else{
            bottom_del.setVisibility(View.GONE);
            bottom_nav.setVisibility(View.VISIBLE);
        }
        // A fresh copy on each call keeps choices made for a previous mission from carrying over.
        mSaveMission = new Mission();
        mission.copyJzinfoToAnother(mSaveMission);
        addMissionOverlay(mMission, mPolygonFillStyle);
    }

    /**
     * Refreshes the cloud view, shows the toast for the result state and clears mHasCloudResult.
     */
    private void showCloudResult() {
        getAndRefreshCloudView();
        // State 1 and state 3 each show their own toast. Any other state shows none, but the
        // pending flag is still cleared.
        if (mMission.cloudService.state == 1){
            ToastUtil.showMsg(mContext,"云查询分析已完成，可进行查看");
        }
        if (mMission.cloudService.state == 3){
            //云查询分析结果为空
            ToastUtil.showMsg(mContext,"该区域没有云查询结果");
        }
        mHasCloudResult = false;
    }

    /**
     * Matches the "ids" extra against the current mission's cloud service id. If the screen is
     * hidden, mHasCloudResult stays true so showLayoutFromStack shows the result on return.
     */
    private class NewCloudResultBroadcast extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            ArrayList<String> missionIds = intent.getStringArrayListExtra("ids");
            if (missionIds != null){
                //是否正好有该图斑
                if (mMission != null && mMission.cloudService != null
                        && mMission.cloudService.id != null){
                    boolean isHas = missionIds.contains(mMission.cloudService.id);
                    if (isHas){
                        mHasCloudResult = true;
                        if (isVisible()){
                            showCloudResult();
                        }
                    }
                }
            }
        }
    }

    /**
     * Matches the "taskcode" extra against mMission.taskCode. When visible it calls backBtnClick
     * without mIsForceReturn, so the unsaved-info check still runs; when hidden the flag waits for
     * showLayoutFromStack.
     */
    private class TaskSourceDelBroadcast extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String taskCode = intent.getStringExtra("taskcode");
            //匹配任务
            if (mMission != null && mMission.taskCode != null
                    && taskCode != null){
                boolean isSameTask = mMission.taskCode.equals(taskCode);
                if (isSameTask) {
                    mIsCurTaskSourceDel = true;
                    if (isVisible()){
                        backBtnClick();
                        mIsCurTaskSourceDel = false;
                    }
                }
            }
        }
    }

    /**
     * Same pattern as the task receiver, but it matches mMission.id against the "missionIds"
     * extra.
     */
    private class MissionSourceDelBroadcast extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("MissionDetailMgr", "onReceive: mission source del");
            ArrayList<String> missionIds = intent.getStringArrayListExtra("missionIds");
            if (missionIds != null){
                //是否正好有该图斑
                if (mMission != null && mMission.id != null){
                    boolean isHas = missionIds.contains(mMission.id);
                    if (isHas){
                        mIsCurMissionSourceDel = true;
                        if (isVisible()){
                            Log.i("MissionDetailMgr", "onReceive: mission source del handle");
                            backBtnClick();
                            mIsCurMissionSourceDel = false;
                        }
                    }
                }
            }
        }
    }

    //GPS状态变更广播
    private class GpsStatusBroadcast extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            mGpsStatusChange = true;
            if (isVisible()){
                GpsUtils.refreshSatellite(gps_status_iv,gps_status_tv);
                mGpsStatusChange = false;
            }
        }
    }

    private boolean mGpsStatusChange = false;

    /**
     * The zoom is set first because screenToMap depends on it. The visible rectangle runs from
     * below the status bar to the screen height minus mLayoutMaxOffset. Its geographic span is
     * used to build two corners half a span away on each side of geoPoint, and zoomToBound fits
     * them. Example: spans of 2000 latE6 and 4000 lonE6 give corners (lat+1000, lon-2000) and
     * (lat-1000, lon+2000). Integer division drops odd halves.
     */
    private void zoomToCenter(GeoPoint geoPoint, float zoom){
        ((MainActivity) mContext).getMapView().setZoom(zoom,0);

        //可视区域左上角和右下角在地图上的位置
        ScreenPos screenPosMin = new ScreenPos(0,
                DensityUtil.getStatusBarHeight(mContext));
        ScreenPos screenPosMax = new ScreenPos(DensityUtil.getScreenWidth(mContext),
                DensityUtil.getScreenHeight(mContext) - mLayoutMaxOffset);

        MapPos mapPosMin = ((MainActivity) mContext).getMapView().screenToMap(screenPosMin);
        MapPos mapPosMax = ((MainActivity) mContext).getMapView().screenToMap(screenPosMax);

        GeoPoint gPosMin = PubDef.getGeoPointFromPosOnMap(mProj, mapPosMin);
        GeoPoint gPosMax = PubDef.getGeoPointFromPosOnMap(mProj, mapPosMax);

        GeoPoint gPosCenter = new GeoPoint(geoPoint.getLatitudeE6() + Math.abs(gPosMax.getLatitudeE6() - gPosMin.getLatitudeE6()) / 2,
                geoPoint.getLongitudeE6() - Math.abs(gPosMax.getLongitudeE6() - gPosMin.getLongitudeE6()) / 2);

        GeoPoint gPosCenter2 = new GeoPoint(geoPoint.getLatitudeE6() - Math.abs(gPosMax.getLatitudeE6() - gPosMin.getLatitudeE6()) / 2,
                geoPoint.getLongitudeE6() + Math.abs(gPosMax.getLongitudeE6() - gPosMin.getLongitudeE6()) / 2);

        ArrayList<GeoPoint> gPosArray = new ArrayList<>();
        gPosArray.add(gPosCenter);
        gPosArray.add(gPosCenter2);
        zoomToBound(gPosArray);
    }

    @Override
    protected void addLayout() {
        Log.i("MissionDetailMgr", "addLayout: " + DensityUtil.getRealHeight(mContext)
                + ", " + DensityUtil.getShowScreenHeight(mContext));
        //开启窗口时设置键盘不会影响滑动布局的滑动
        mLayoutMaxOffset = mInitLayoutMaxOffset;
        mLayoutExitOffset = mInitLayoutExitOffset;
        // If the view is already in the container, it is only made visible again rather than added
        // a second time.
        if (!ViewUtil.checkViewAdded(mUiContainer, mMissionDetailLayout)){
            if (mMissionDetailLayout == null){
                initUI();
                initBroadcast();
            }
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(mMissionDetailLayout, params);
        }else{
            mMissionDetailLayout.setVisibility(View.VISIBLE);
        }

        ((MainActivity) mContext).showMap(false, false, false,
                false, false, false, false, false, false, false);

        ((Activity) mContext).getWindow().
                setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    @Override
    public void showLayout() {
        super.showLayout();
        addLayout();

        ((MainActivity) mContext).showMap(false, false, false,
                false, false, false, false, false, false, false);
    }

    @Override
    public void backBtnClick() {
        if (!mIsMissionDel){
            if (!mIsForceReturn && hasUnSavedInfo()){
                if (mMission.isMyCreate && mMission.state == 0){
                    ToastUtil.showMsg(mContext,"请保存或删除新增图斑后退出！");
                }else{
                    saveDialog();
                }
                return;
            }
        }

        // Cleared before teardown so the next back press performs the unsaved check again.
        mIsForceReturn = false;

        //清除数据库中copy的数据
        if (mMission != null){
            // The copied media rows for this mission are discarded on every exit, saved or not.
            deleteCopyMedias(mMission.id);
        }

        destroyLayout();
        ((MainActivity) mContext).showMap();
        ((MainActivity) mContext).hideMap();

        ((Activity) mContext).getWindow().
                setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        //返回
        super.backBtnClick();
    }

    /**
     * Clears the map photos and all five media lists, but nulls only the far, near and feature
     * adapters. A missing manager or a failed delete is logged to the error log and to Logcat, and
     * nothing is thrown.
     */
    public void deleteCopyMedias(String missionId){
        clearPhotoInMap();

        farPhotoMedias.clear();
        nearPhotoMedias.clear();
        featurePhotoMedias.clear();
        scanMedias.clear();
        videoMedias.clear();

        farPhotoAdapter = null;
        nearPhotoAdapter = null;
        featurePhotoAdapter = null;

        if (WyjzDbManager.getInstance(mContext) == null
                || !WyjzDbManager.getInstance(mContext).deleteMediasFromCopy(missionId,mStrErr)){
            LogManager.saveErrLog(mContext, "deleteCopyMedias "+ mStrErr);
            Log.e("MissionDetailMgr",mStrErr.toString());
        }
    }


    @Override
    public void destroyLayout() {
        if (mMission.state != mInitState){
            Intent intent = new Intent("mission.state.change");
            intent.putExtra("taskcode",mMission.taskCode);
            intent.putExtra("areacode",mMission.xzqdm);
            mContext.sendBroadcast(intent);
        }


        // Nulling mMissionDetailLayout makes the next addLayout rebuild the UI and register
        // receivers again.
        if (mMissionDetailLayout != null){
            mUiContainer.removeView(mMissionDetailLayout);
            mMissionDetailLayout = null;
            farPhotoAdapter = null;
            nearPhotoAdapter = null;
            featurePhotoAdapter = null;
            scanAdapter = null;
            videoAdapter = null;
            mIsMissionDel = false;
        }

        if (m_layerPolygon != null) {
            ((MainActivity)mContext).getMapView().getLayers().remove(m_layerPolygon);
            m_layerPolygon = null;
            m_vdsPolygon = null;
        }

        if (m_layerText != null) {
            ((MainActivity)mContext).getMapView().getLayers().remove(m_layerText);
            m_layerText = null;
            m_vdsText = null;
        }

        if (m_layerMarker != null) {
            ((MainActivity)mContext).getMapView().getLayers().remove(m_layerMarker);
            m_layerMarker = null;
            m_vdsMarker = null;
        }
        unregisterReceiver();
    }

    @Override
    public void hiddenLayout() {
        if (mMissionDetailLayout != null){
            mMissionDetailLayout.setVisibility(View.GONE);
        }
        if (m_layerText != null) {
            ((MainActivity)mContext).getMapView().getLayers().remove(m_layerText);
        }
        if (m_layerPolygon != null) {
            ((MainActivity)mContext).getMapView().getLayers().remove(m_layerPolygon);
        }
        if (m_layerMarker != null) {
            ((MainActivity)mContext).getMapView().getLayers().remove(m_layerMarker);
        }
        mCenterPos = ((MainActivity) mContext).getMapView().getFocusPos();
        mZoomLevel = ((MainActivity) mContext).getMapView().getZoom();

        mStatus = scrollLayout.getCurrentStatus();
    }

    @Override
    protected boolean isVisible() {
        return mMissionDetailLayout != null &&
                mMissionDetailLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    public void showLayoutFromStack() {
        if (mIsCurTaskSourceDel || mIsCurMissionSourceDel){
            //被删除的要销毁
            Log.i("MissionDetailMgr", "showLayoutFromStack: mission source del handle");
            mIsForceReturn = true;
            backBtnClick();
            mIsCurTaskSourceDel = false;
            mIsCurMissionSourceDel = false;
            return;
        }
        if (mHasCloudResult){
            showCloudResult();
        }

        addLayout();

        // Each layer is removed and then re-added in the order polygon, text, marker. No layer
        // ends up added twice, and markers always draw on top.
        if (m_layerText != null) {
            ((MainActivity)mContext).getMapView().getLayers().remove(m_layerText);
        }
        if (m_layerPolygon != null) {
            ((MainActivity)mContext).getMapView().getLayers().remove(m_layerPolygon);
        }
        if (m_layerMarker != null) {
            ((MainActivity)mContext).getMapView().getLayers().remove(m_layerMarker);
        }
        if (m_layerPolygon != null) {
            ((MainActivity)mContext).getMapView().getLayers().add(m_layerPolygon);
        }
        if (m_layerText != null) {
            ((MainActivity)mContext).getMapView().getLayers().add(m_layerText);
        }
        if (m_layerMarker != null) {
            ((MainActivity)mContext).getMapView().getLayers().add(m_layerMarker);
        }
        if (mCenterPos != null){
            ((MainActivity)mContext).getMapView().setFocusPos(mCenterPos,0);
            ((MainActivity)mContext).getMapView().setZoom(mZoomLevel,0);
        }
        // Restores the slide status saved by hiddenLayout.
        if (scrollLayout != null){
            invalidateScrollLayout(mStatus);
        }

        if (mGpsStatusChange){
            //refresh satellite
            GpsUtils.refreshSatellite(gps_status_iv,gps_status_tv);
            mGpsStatusChange = false;
        }
    }

    /**
     * Does nothing unless this screen is on the stack. With RESULT_OK, codes 21, 22 and 25 hand
     * the data to the picture, video and album handlers and return. Codes 23 and 24 (media viewer)
     * handle a deletion; without one they fall through to the refresh step, as they also do when
     * canceled. All other codes and results return early.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("MissionDetailMgr", "onActivityResult: ");
        if (!isLayoutInStack()) return;

        if (resultCode == Activity.RESULT_OK){
            if (requestCode == 21) {
                echoDetailAttachPic(data);
                return;
            }else if (requestCode == 22){
                echoDetailAttachVideo(data);
                return;
            } else if (requestCode == 23 ||
                    requestCode == 24) {
                // For codes 23 and 24 with RESULT_OK, data must be non-null or getBooleanExtra
                // throws.
                boolean isDel = data.getBooleanExtra("isDel",false);
                if (isDel) {//删除图斑照片
                    isTakePicture = true;
                    // The deleted item comes from Common.getDelMedia. A type 1 item loses its map
                    // marker. A type 3 item has its mp4 file removed. Example: xzqdm "A", xzqmc
                    // "B", jcbh "7", index 2 gives WYJZ_PATH/A_B/video/JCTB_7_2.mp4.
                    MissionMedia missionMedia = Common.getDelMedia();
                    if (missionMedia.type == 1){
                        if (missionMedia.markerOverlay != null){
                            m_vdsMarker.remove(missionMedia.markerOverlay);
                        }

                    }
                    //删除
                    if (missionMedia.type == 3) {
                        FileUtil.deleteFile(SurveyApp.WYJZ_PATH+ File.separator
                                + mMission.xzqdm + "_" + mMission.xzqmc + File.separator+"video"+File.separator
                                + "JCTB_"
                                +missionMedia.jcbh+"_"
                                +missionMedia.index+".mp4");
                    }
                    removeMedia(missionMedia.type,missionMedia.subType,missionMedia);

                    //数据库更新
                    if (WyjzDbManager.getInstance(mContext) == null
                            || !WyjzDbManager.getInstance(mContext)
                                .deleteMediaFromCopy(mMission.id, missionMedia.type
                                        , missionMedia.subType
                                        , missionMedia.index,mStrErr)){
                        Log.e("MissionDetailMgr",mStrErr.toString());
                    }

                    if (WyjzDbManager.getInstance(mContext) == null
                            || !WyjzDbManager.getInstance(mContext)
                                .copyMediaChange(missionMedia.jctbid
                                        ,missionMedia.jcbh,true,
                                        missionMedia.areaCode,mStrErr)){
                        Log.e("MissionDetailMgr","onActivityResult: " + mStrErr);
                    }

                    return;
                }
            } else if (requestCode == 25){
                echoDetailAttachAlbumPic(data);
                return;
            } else {
                return;
            }
        }else if (resultCode == Activity.RESULT_CANCELED){
            if (requestCode != 23 &&
                    requestCode != 24){
                return;
            }
        }else{
            return;
        }

        //判断正在拍摄的图片和选中的图片是否是同一张
        if (preSelMissionMedia != null && previewMissionMedia != null){
            if (preSelMissionMedia == previewMissionMedia){
                return;
            }
        }
        refreshPreSelMissionMedia();
        refreshPreviewMissionMedia();
        preSelMissionMedia = previewMissionMedia;
    }

    @Override
    public void onContentLayoutHeightChange(int curHeight) {
        Log.i("haha", "onContentLayoutHeightChange: " +
                DensityUtil.getShowScreenHeight(mContext) + ", "
                + DensityUtil.getRealHeight(mContext));

        scrollLayout.setMaxOffset(mLayoutMaxOffset);
        scrollLayout.setExitOffset(mLayoutExitOffset);

        refreshWidgetLoc(scrollLayout.getCurrentStatus());
        invalidateScrollLayout(scrollLayout.getCurrentStatus());//刷新滑动部件
    }

}
