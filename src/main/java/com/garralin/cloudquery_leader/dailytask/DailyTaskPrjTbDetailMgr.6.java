/*
 * Drives a task-record detail screen over the map: a scrollable bottom panel that hosts photo,
 * situation, basic-info and child-record fragments, plus a polygon vector layer and helpers for
 * locating, centring and external navigation. initUI inflates and binds the views, sizes the
 * panel, registers a satellite listener and finally creates the polygon layer, so it must run
 * before the other methods. hideLzgdFzFG closes the child-record panel: it writes any delete or
 * edit through GalleryDbManager, keeps lzgdTbList in step, restores the bottom bar for the current
 * mode and redraws the layer. locate and moveToCenter read maxOffset and m_proj, which must
 * already be set.
 */
package com.garralin.cloudquery_leader.dailytask;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.q_2;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdTb;
import com.garralin.cloudquery_leader.dailytask.fragment.JFLZWyxxFzFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.LZGDWyxxFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.LZGDWyxxFzFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseJbxxFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.gallery.record.AudioRecordButton;
import com.garralin.cloudquery_leader.location.LocUtil;
import com.garralin.cloudquery_leader.location.MyLocationOverlay;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.GpsUtils;
import com.garralin.cloudquery_leader.util.ToastUtil;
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
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Also acts as the view click listener and keyboard listener for its fragments.
 */
public class DailyTaskPrjTbDetailMgr extends BaseUIMgr implements
        View.OnClickListener,
        BaseFragment.OnKeyBoardLister {
    private ViewGroup snapDetailLayout;
    private ImageView backSnapDetail;
    private View view_fg_detail;
    private View view_fg_fz;
    private View view_fz_top;
    private View view_fz_title;
    private View view_fz_back;
    private View view_fz_del;
    private TextView tv_fz_title;
    private TextView tv_fz_sxxx;
    private TextView tv_fz_sdzp;
    private FrameLayout frame;
    private ImageView iv_satellite;
    private TextView tv_satellite;
    private RelativeLayout snapDetailWidgets;
    /**
     * Tracks which panel is showing; hideLzgdFzFG leaves only the situation flag set.
     */
    private ImageView snapDetailIvFocus;//定位
    private ImageView snapDetailIvLocate;//制图
    private ImageView snapDetailIvCloud;//是否已同步
    private ImageView snapDetailIvNav;//导航
    private ImageView snapDetailIvArchive;//归档
    private ImageView ivSync;
    private View iv_layer_style;
    private View view_reset_detail;
    private View iv_close_reset_detail;

    // 开放预览、共享
    private Button bottomSaveShareBtn;//保存
    private Button bottomCancelShareBtn;//取消
    private LinearLayout bottomAction;
    private View view_draw_zd;
    private View view_add_zd;
    private View view_audio;
    private AudioRecordButton audioRecordBt;
    private View dikuaiImg;
    private TextView tvDikuai;

    private BasePhotoFragment photoFragment;
    private BaseWithAudioFragment situationFragment;
    private BaseJbxxFragment jbxxFragment;
    private LZGDWyxxFzFragment lzgdWyxxFzFragment;
    private JFLZWyxxFzFragment jflzWyxxFzFragment;
    private Projection m_proj;

    private LinearLayout bottomActionLayout;
    private TaskLzgdTb taskLzgdTb;

    /**
     * Child records loaded for the current task; a record is removed here only after its database
     * delete succeeds.
     */
    private List<TaskLzgdTb> lzgdTbList = new ArrayList<>();
    private boolean isShowSituatFG;
    private boolean isShowJbxxFG;
    private boolean isShowLzgdFzFG;
    /**
     * Preview mode, checked before mCanCancel when the bottom bar is rebuilt, so the save button
     * wins if both are set.
     */
    private boolean mIsOnlinePreview;
    private boolean mCanCancel;
    /**
     * Set while a child polygon is being drawn; it forces a save when the child panel closes, even
     * if the fragment reports no field changes, and is then cleared.
     */
    private boolean isDrawZd;

    private LocalVectorDataSource m_vdsPolygon = null;
    private VectorLayer m_layerPolygon = null;
    /**
     * Shared error buffer passed to the database calls; its text is appended to the delete-failure
     * toast.
     */
    private StringBuffer strErr = new StringBuffer();
    private MyLocationOverlay myLocationOverlay;
    //记录下上一次定位的位置，用于判断是否回到我的位置
    private GeoPoint lastLoca;

    private LinearLayout photoSnapDetail;
    private LinearLayout wySnapDetail;
    private TextView tv_wy_name;
    private LinearLayout wjbsJbxxDetail;
    private LinearLayout delPhotoReal;
    private LinearLayout backPhotoReal;
    private LinearLayout savePhotoReal;

    /**
     * Set once a child record's fields or photos change, so callers can tell the child data is no
     * longer what was loaded.
     */
    private boolean isLzgdFwChange;
    private ScrollLayout scrollLayout;
    /**
     * Panel offsets in pixels, computed in initUI; moveToCenter reads maxOffset to find the
     * visible map area above the opened panel.
     */
    private int exitOffset;
    private int maxOffset;

    private GpsUtils.OnSatelliteListener mOnSatelliteListener;
    private GpsUtils mGpsUtils;

    /**
     * Cast at field initialisation, so mContext must already be a MainActivity when an instance is
     * built.
     */
    private FragmentManager supportFragmentManager = ((MainActivity) mContext).getSupportFragmentManager();

    // 土地预审
    private LinearLayout task_detail_video_ll;
    private ImageView task_detail_video_iv;
    private TextView task_detail_video_tv;

    /**
     * isDeleted asks to delete the child record shown in lzgdWyxxFzFragment; when that fragment is
     * null only the main fragments are involved and nothing is saved.
     */
    private void hideLzgdFzFG(boolean isDeleted) {
        q_2 transaction;
        if (lzgdWyxxFzFragment == null) {
            transaction = supportFragmentManager.m()
                    .o(photoFragment)
                    .o(jbxxFragment);
        } else {//在子面板前
            // Lets the child fragment close its photo view before its record is read and checked
            // for changes.
            lzgdWyxxFzFragment.onBackPhotoClick();
            final TaskLzgdTb fzTaskLzgdTb = lzgdWyxxFzFragment.getTaskLzgdTb();
            //判断是否需要删除
            if (isDeleted) {
                //不可以删除需要核实的房屋
                if (fzTaskLzgdTb.isNeedhc()) {
                    // Records flagged as needing verification are never deleted: the request falls
                    // through to the save-or-compare branch instead.
                    isDeleted = false;
                    String msg = "不可以删除需要核实的房屋";
                    ToastUtil.showMsgInCenterLong(mContext, msg);
                }
            }
            if (isDeleted) {
                //执行删除操作，更新到数据库
                boolean isSuc = GalleryDbManager.getInstance(mContext).delTbById(fzTaskLzgdTb.getId(), "-7", strErr);
                if (!isSuc) {
                    String msg = "删除宗地失败" + strErr;
                    ToastUtil.showMsgInCenterLong(mContext, msg);
                } else {
                    // The list is changed only on success, so a failed delete leaves the record
                    // shown and in memory.
                    lzgdTbList.remove(fzTaskLzgdTb);
                }
                showLayerData();
            } else {
                //判断宗地是否是修改状态 若是，则更新到数据库
                boolean isZdChange = lzgdWyxxFzFragment.checkChange();
                // Fields are copied back into the bean before the insert, which is called with
                // true and the shared error buffer.
                if (isZdChange || isDrawZd) {
                    lzgdWyxxFzFragment.save(fzTaskLzgdTb);
                    boolean isSuc = GalleryDbManager.getInstance(mContext).insertLzgdTbToDb(fzTaskLzgdTb, true, strErr);
                    if (!isSuc) {
                        String msg = "保存宗地失败";
                        ToastUtil.showMsgInCenterLong(mContext, msg);
                    }
                    isLzgdFwChange = true;
                } else {
                    //检查照片是否变化
                    boolean isPhotoChange = lzgdWyxxFzFragment.checkPhotoChange();
                    if (isPhotoChange) {
                        isLzgdFwChange = true;
                    }
                }
            }
            // Only the LZGD situation fragment keeps its own list of child records, so it alone is
            // refreshed here.
            if (situationFragment instanceof LZGDWyxxFragment) {
                LZGDWyxxFragment lzgdWyxxFragment = (LZGDWyxxFragment) situationFragment;
                lzgdWyxxFragment.refreshLzgdTbList();
            }
            // The child fragment is added to the transaction chain only in this branch, because it
            // may be null in the other.
            transaction = supportFragmentManager.m()
                    .o(photoFragment)
                    .o(jbxxFragment)
                    .o(lzgdWyxxFzFragment);
        }
        // The same call is made on the chain from either branch with situationFragment, after
        // which the detail container is shown and the child container and its header hidden.
        transaction.u(situationFragment).h();
        view_fg_detail.setVisibility(View.VISIBLE);
        view_fg_fz.setVisibility(View.GONE);
        view_fz_top.setVisibility(View.GONE);
        // The bottom bar is rebuilt only while the panel is not in EXIT; in order, preview shows
        // Save, cancel mode shows Cancel, and otherwise the action bar with the add button shows.
        if (scrollLayout != null && scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {
            if (mIsOnlinePreview) {
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.VISIBLE);
                bottomCancelShareBtn.setVisibility(View.GONE);
            } else if (mCanCancel) {
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.GONE);
                bottomCancelShareBtn.setVisibility(View.VISIBLE);
            } else {
                bottomAction.setVisibility(View.VISIBLE);
                dikuaiImg.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.GONE);
                bottomCancelShareBtn.setVisibility(View.GONE);
                view_add_zd.setVisibility(View.VISIBLE);
                view_draw_zd.setVisibility(View.GONE);
            }
        }
        isShowLzgdFzFG = false;
        isShowSituatFG = true;
        isShowJbxxFG = false;
        isDrawZd = false;
        // Redraws the layer again after the state flags are reset.
        showLayerData();
    }

    /**
     * The polygon source uses a KD-tree spatial index; the layer is added to the map view's layer
     * list and made visible, and its click listener returns false for every element.
     */
    private void initLayer() {
        m_vdsPolygon = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_layerPolygon = new VectorLayer(m_vdsPolygon);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        m_layerPolygon.setVisible(true);
        m_layerPolygon.setVectorElementEventListener(new VectorElementEventListener() {
            @Override
            public boolean onVectorElementClicked(VectorElementClickInfo vectorElementClickInfo) {//图层点击事件
                return false;
            }
        });
    }

    private void initUI() {
        // The layout is inflated only once, so later calls rebind views from the same tree.
        if (snapDetailLayout == null)
            snapDetailLayout = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.wjbs_detail_layout, null);
        backSnapDetail = snapDetailLayout.findViewById(R.id.back_snap_detail);
        scrollLayout = snapDetailLayout.findViewById(R.id.scroll_layout);
        view_fg_detail = snapDetailLayout.findViewById(R.id.view_fg_detail);
        photoSnapDetail = snapDetailLayout.findViewById(R.id.photo_snap_detail);
        wySnapDetail = snapDetailLayout.findViewById(R.id.wy_snap_detail);
        tv_wy_name = snapDetailLayout.findViewById(R.id.tv_wy_name);
        wjbsJbxxDetail = snapDetailLayout.findViewById(R.id.wjbs_jbxx_detail);
        view_fg_fz = snapDetailLayout.findViewById(R.id.view_fg_fz);
        view_fz_back = snapDetailLayout.findViewById(R.id.view_fz_back);
        view_fz_title = snapDetailLayout.findViewById(R.id.view_fz_title);
        tv_fz_title = snapDetailLayout.findViewById(R.id.tv_fz_title);
        view_fz_del = snapDetailLayout.findViewById(R.id.view_fz_del);
        view_fz_top = snapDetailLayout.findViewById(R.id.view_fz_top);
        tv_fz_sxxx = snapDetailLayout.findViewById(R.id.tv_fz_sxxx);
        tv_fz_sdzp = snapDetailLayout.findViewById(R.id.tv_fz_sdzp);
        frame = snapDetailLayout.findViewById(R.id.frame);
        // 拦截标题栏点击，避免穿透到下层
        view_fz_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        iv_satellite = snapDetailLayout.findViewById(R.id.activity_selfcamera_iv_satellite);
        tv_satellite = snapDetailLayout.findViewById(R.id.activity_selfcamera_tv_satellite);
        // The listener object is created once and reused; mGpsUtils must already be set, since it
        // is used here without a check.
        if (mOnSatelliteListener == null) {
            mOnSatelliteListener = new GpsUtils.OnSatelliteListener() {

                @Override
                public void onSatelliteChange() {
                    GpsUtils.refreshSatellite(iv_satellite, tv_satellite);
                }
            };
        }
        mGpsUtils.addOnSatelliteListener(mOnSatelliteListener);

        snapDetailWidgets = snapDetailLayout.findViewById(R.id.snap_detail_widgets);
        snapDetailIvFocus = snapDetailLayout.findViewById(R.id.snap_detail_iv_focus);
        snapDetailIvLocate = snapDetailLayout.findViewById(R.id.snap_detail_iv_locate);
        snapDetailIvCloud = snapDetailLayout.findViewById(R.id.snap_detail_iv_cloud);
        snapDetailIvNav = snapDetailLayout.findViewById(R.id.snap_detail_iv_nav);
        snapDetailIvArchive = snapDetailLayout.findViewById(R.id.snap_detail_iv_archive);
        ivSync = snapDetailLayout.findViewById(R.id.iv_task_detail_sync);
        iv_layer_style = snapDetailLayout.findViewById(R.id.iv_layer_style);
        view_reset_detail = snapDetailLayout.findViewById(R.id.view_reset_detail);
        iv_close_reset_detail = snapDetailLayout.findViewById(R.id.iv_close_reset_detail);
        bottomActionLayout = snapDetailLayout.findViewById(R.id.bottom_action_layout);
        delPhotoReal = snapDetailLayout.findViewById(R.id.del_photo_real);
        savePhotoReal = snapDetailLayout.findViewById(R.id.save_photo_real);
        backPhotoReal = snapDetailLayout.findViewById(R.id.back_photo_real);


        // For a screen whose real height is 2000 px, maxOffset is 1000 px plus the pixel size of
        // 54dp given by dip2px.
        maxOffset = (int) (DensityUtil.getRealHeight(mContext) * 0.5) + DensityUtil.dip2px(mContext, 54);
        scrollLayout.setMaxOffset(maxOffset);
        exitOffset = DensityUtil.dip2px(mContext, 104);
        scrollLayout.setExitOffset(exitOffset);
        scrollLayout.setIsSupportExit(true);
        scrollLayout.setAllowHorizontalScroll(false);
        scrollLayout.setOnScrollChangedListener(mOnScrollChangedListener);
        // The panel starts open, and refreshWidgetLoc below places the map widgets for that state.
        scrollLayout.setToOpen();

        bottomSaveShareBtn = snapDetailLayout.findViewById(R.id.bottom_save_share);
        bottomCancelShareBtn = snapDetailLayout.findViewById(R.id.bottom_cancel_share);
        bottomAction = snapDetailLayout.findViewById(R.id.bottom_action);
        view_draw_zd = snapDetailLayout.findViewById(R.id.view_draw_zd);
        view_add_zd = snapDetailLayout.findViewById(R.id.view_add_zd);
        view_audio = snapDetailLayout.findViewById(R.id.view_audio);
        audioRecordBt = (AudioRecordButton) snapDetailLayout.findViewById(R.id.audioRecord_bt);
        dikuaiImg = snapDetailLayout.findViewById(R.id.dikuai_img);
        tvDikuai = snapDetailLayout.findViewById(R.id.tv_dikuai);

        task_detail_video_ll = snapDetailLayout.findViewById(R.id.task_detail_video_ll);
        task_detail_video_iv = snapDetailLayout.findViewById(R.id.task_detail_video_iv);
        task_detail_video_tv = snapDetailLayout.findViewById(R.id.task_detail_video_tv);

        refreshWidgetLoc(scrollLayout.getCurrentStatus());
        bindClick();
        // Runs after m_proj is set, as the new data source depends on it.
        initLayer();
    }

    private void intoGuideMap(int type, PubDef.GwPoint gwPoint) {
        final StringBuffer errMsg = new StringBuffer();
        String uriStr;
        Intent intent = new Intent();
        if (type == 1) {
            // The check fills errMsg on failure; that text then goes both to a toast and to the
            // error log, and no activity is started.
            if (mApp.getSurveyLogic().getBaiDu(gwPoint, errMsg)) {
                uriStr = "baidumap://map/navi?location=" + gwPoint.dLat + "," + gwPoint.dLon;
                intent.setData(Uri.parse(uriStr));
                mContext.startActivity(intent);
            } else {
                ToastUtil.showMsg(mContext, "导航失败" + errMsg.toString());
                LogManager.saveErrLog(mContext, "百度导航失败" + errMsg.toString());
            }
        } else {
            if (mApp.getSurveyLogic().getGaoDe(gwPoint, errMsg)) {
                uriStr = "androidamap://route?sourceApplication=softname" + "&dlat=" + gwPoint.dLat + "&dlon="
                        + gwPoint.dLon + "&dname=目的地" + "&dev=0&m=0&t=2&showType=1";
                intent.setData(Uri.parse(uriStr));
                mContext.startActivity(intent);
            } else {
                ToastUtil.showMsg(mContext, "导航失败" + errMsg.toString());
                LogManager.saveErrLog(mContext, "高德导航失败" + errMsg.toString());
            }

        }
    }

    /**
     * Applies a stored panel state; any status other than OPENED, EXIT or CLOSED leaves the panel
     * as it is.
     */
    private void invalidateScrollLayout(ScrollLayout.Status status) {
        switch (status) {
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

    /**
     * Returns false only when no position is available (warning type 3); type 1 still centres the
     * map but warns, when showToast is true, that the fix may be stale.
     */
    private boolean locate(boolean showToast) {
        if (myLocationOverlay == null) {
            myLocationOverlay = mApp.getMyLocationOverlay();
        }
        // Filled by LocUtil.locate as an out-parameter carrying the warning type.
        AtomicInteger locWarnType = new AtomicInteger();
        LocUtil.locate(myLocationOverlay, Common.IS_LOCATE_BY_CELL, mApp.getGaodeLocation(),
                60000L, mApp.getGaodedLocationTime(), 200, locWarnType);
        Log.i("setLocate", "locWarnType:" + locWarnType);
        if (locWarnType.get() == 3) {
            if (showToast)
                ToastUtil.showMsg(mContext, "暂未定位到您的位置");
            return false;
        } else if (locWarnType.get() == 1) {
            if (showToast)
                ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
        }

        MapPos gpsNow = ((MainActivity) mContext).getMapView().getFocusPos();
        GeoPoint g = PubDef.getGeoPointFromPosOnMap(m_proj, gpsNow);
        // If the map focus is within 10 E6 units of lastLoca on both axes, the map is not moved;
        // for example longitudes 116000000 and 116000008 differ by 8, so the call returns true at
        // once.
        if (lastLoca != null) {
            // 地图中心仍在上次定位处附近时不再移动
            if (Math.abs(lastLoca.getLongitudeE6() - g.getLongitudeE6()) <= 10 &&
                    Math.abs(lastLoca.getLatitudeE6() - g.getLatitudeE6()) <= 10) {
                return true;
            }
            zoomToCenter(myLocationOverlay.getMyLocation(), 16);
            // The focus is read again after zooming so lastLoca holds the position the map was
            // moved to.
            gpsNow = ((MainActivity) mContext).getMapView().getFocusPos();
            g = PubDef.getGeoPointFromPosOnMap(m_proj, gpsNow);
        } else {
            zoomToCenter(myLocationOverlay.getMyLocation(), 16);
        }
        lastLoca = g;
        return true;
    }

    /**
     * Places originP in the centre of the map area left visible above the opened panel, rather
     * than in the middle of the full screen, converting it to GCJ-02 first when mApp.is_gcj02 is
     * set.
     */
    private void moveToCenter(GeoPoint originP) {
        if (mApp.is_gcj02) {
            originP = GCJ02Util.gps84ToGcj02Geo(originP);
        }
        //分别获取折叠状态下和展开状态下的屏幕中心位置
        //得到折叠状态下的中心屏幕位置（兼容全面屏）
        ScreenPos sp1 = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));
        // sp1 is the top-left corner below the status bar and sp2 the bottom-right corner of the
        // screen; sp3 raises that bottom edge by maxOffset minus 44dp, the height covered by the
        // opened panel.
        ScreenPos sp2 = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext));
        MapPos mp1 = ((MainActivity) mContext).getMapView().screenToMap(sp1);
        MapPos mp2 = ((MainActivity) mContext).getMapView().screenToMap(sp2);
        GeoPoint gp1 = PubDef.getGeoPointFromPosOnMap(m_proj, mp1);
        GeoPoint gp2 = PubDef.getGeoPointFromPosOnMap(m_proj, mp2);
        //得到展开状态下的中心屏幕位置（Y偏移）
        ScreenPos sp3 = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext) - (maxOffset - DensityUtil.dip2px(mContext, 44)));
        MapPos mp3 = ((MainActivity) mContext).getMapView().screenToMap(sp3);
        GeoPoint gp3 = PubDef.getGeoPointFromPosOnMap(m_proj, mp3);
        //创建一个geopoint,移动地图到点
        int longitudeE6 = originP.getLongitudeE6();
        // With top latitude 40010000, bottom 39990000 and raised bottom 39998000, the terms are
        // -10000 and -6000, giving originP's latitude minus 4000; the focus moves south, so the
        // point shows higher, above the panel. Longitude is unchanged.
        int latitudeE6 = (int) (originP.getLatitudeE6() + (gp2.getLatitudeE6() - gp1.getLatitudeE6()) * 1.0f / 2 - (gp3.getLatitudeE6() - gp1.getLatitudeE6()) * 1.0f / 2);
        GeoPoint ap = new GeoPoint(latitudeE6, longitudeE6);
        MapPos map = PubDef.getPosOnMapFromGeoPoint(m_proj, ap);
        ((MainActivity) mContext).getMapView().setFocusPos(map, 0.5f);
    }

}
