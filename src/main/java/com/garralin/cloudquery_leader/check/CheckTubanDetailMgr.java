/*
 * Runs the detail screen for one checked item. It inflates a panel whose content sits in a
 * draggable ScrollLayout sheet. Six fragments share one frame and are switched with hide/show
 * transactions. On a vector layer of the main map it draws the item's boundary, an optional parent
 * boundary and one marker per located photo, video or aerial media entry. Callers open it through
 * a data-carrying showLayout overload, which copies the beans, fills the info map, builds the UI
 * and fragments, draws the layer, sets the nav and cloud icons, and finally zooms to the item or
 * to the user's position. Tab flags, the media list, the marker table and the sheet state are
 * shared by the click handler, the scroll and keyboard callbacks, and the public selection
 * methods, and destroyLayout or removeLayout tear that state down again.
 */
package com.garralin.cloudquery_leader.check;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.UIManager;
import com.garralin.cloudquery_leader.app.GeoBound;
import com.garralin.cloudquery_leader.app.PhotoRangeCalculate;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.Spatialcalculate;
import com.garralin.cloudquery_leader.check.bean.CheckApprovePermissionBean;
import com.garralin.cloudquery_leader.check.bean.CheckTaskBean;
import com.garralin.cloudquery_leader.check.bean.CheckedItemBean;
import com.garralin.cloudquery_leader.check.fragment.CheckBaseInfoFragment;
import com.garralin.cloudquery_leader.check.fragment.CheckOnlinePhotoFragment;
import com.garralin.cloudquery_leader.check.fragment.TubanDetailCheckFragment;
import com.garralin.cloudquery_leader.check.fragment.TubanDetailSupervisionFragment;
import com.garralin.cloudquery_leader.cloud.bean.BaseCloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.configtask.db.EnumDataManager;
import com.garralin.cloudquery_leader.configtask.db.bean.ApproveRecordBean;
import com.garralin.cloudquery_leader.configtask.db.enumtb.EnumDomain;
import com.garralin.cloudquery_leader.configtask.ui.fragment.CloudServicesTabFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.entity.GridManagerBean;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.location.BeanLocation;
import com.garralin.cloudquery_leader.location.LocationBus;
import com.garralin.cloudquery_leader.location.MyLocationOverlay;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.nicevideoplayer.NiceUtil;
import com.garralin.cloudquery_leader.patrol.bean.ApproveBaseFieldBean;
import com.garralin.cloudquery_leader.patrol.bean.ApproveBaseInfoBean;
import com.garralin.cloudquery_leader.patrol.bean.ApproveResultBean;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.PhoneUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.view.GuideDialog;
import com.garralin.cloudquery_leader.view.LogoffDialog;
import com.garralin.cloudquery_leader.view.OnInterceptFramLayout;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import com.garralin.cloudquery_leader.wyjz.bean.VideoLocation;
import com.garralin.mobile.core.FloatVector;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapPosVectorVector;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyleBuilder;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import com.garralin.mobile.styles.PolygonStyleBuilder;
import com.garralin.mobile.ui.VectorElementClickInfo;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Polygon;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;

import garralin.tdtlibrary.util.GeoPoint;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the single click listener for every button bound in bindClick, and as the keyboard
 * listener handed to the base-info, check and supervision fragments, so all panel actions funnel
 * through onClick and showBaord.
 */
public class CheckTubanDetailMgr extends BaseUIMgr implements View.OnClickListener,
        BaseFragment.OnKeyBoardLister {
    private ImageView backSnapDetail;
    private ScrollLayout scrollLayout;
    private LinearLayout approveDetail;
    private LinearLayout delPhotoReal;
    private LinearLayout savePhotoReal;
    private LinearLayout backPhotoReal;
    private LinearLayout bottom_approve_next;
    private LinearLayout bottom_approve_back;
    private ImageView iv_satellite;
    private LinearLayout supervisionDetail;
    private TextView supervisionDetailTv;
    private LinearLayout backgroundAnalyze;
    private RelativeLayout hsTab;
    private RelativeLayout rlTab;
    private FrameLayout frameLayout2;
    private FrameLayout frameLayout;
    private LinearLayout photoSnapDetail;
    private LinearLayout wySnapDetail;
    private LinearLayout wyJbxxDetail;
    private OnInterceptFramLayout frame;
    private TextView tv_satellite;
    private RelativeLayout snapDetailWidgets;
    private ImageView snapDetailIvFocus;
    private ImageView snapDetailIvLocate;
    private ImageView snapDetailIvCloud;
    private ImageView snapDetailIvNav;
    private LinearLayout bottomAction;
    private ViewGroup snapDetailLayout;
    private LinearLayout bottom_approve_end;
    private LinearLayout bottomActionLayout;
    /**
     * Set only through setSnapSaveBtVisiable. When the sheet settles outside EXIT,
     * onScrollFinished reads it to decide whether to bring the bottom action layout back for the
     * photo or supervision fragment. destroyLayout resets it to false.
     */
    private boolean showBottomAction = false;


    /**
     * Computed once in initUI as half the real screen height plus 54dp, e.g. 2400px at density 3
     * gives 1200 + 162 = 1362px. The sheet re-reads it after height changes, and moveToCenter and
     * zoomToBound use it to keep map content above the sheet.
     */
    private int maxOffset;
    private int minOffset;
    /**
     * Fixed at 104dp in initUI (312px at density 3) and reapplied to the sheet together with
     * maxOffset whenever the layout height changes or the screen returns from the stack.
     */
    private int exitOffset;

    private ApproveBaseInfoBean gallery;
    private CloudResultReciver cloudResultReciver;
    private Projection m_proj;
    /**
     * One data source holds everything this screen draws: parent boundary, item polygons, media
     * markers, the view cone and the playing marker. It is cleared by showParentTuBan and by the
     * destroy and remove paths, so anything added before a clear must be re-added.
     */
    private LocalVectorDataSource m_vdsPolygon = null;
    private VectorLayer m_layerPolygon = null;
    /**
     * View-cone polygon for the selected aerial photo or the current aerial-video frame. At most
     * one exists; every selection path removes the old one from the data source before drawing
     * another.
     */
    private Polygon playingPolygon;
    /**
     * Extra marker showing the current video position. It is removed on a new selection, on the
     * cancel button and on teardown, so the per-media arrow markers stay untouched while a video
     * plays.
     */
    private Marker playingVideoMaker;

    private CheckOnlinePhotoFragment photoFragment;
    private CheckBaseInfoFragment situationFragment;
    private CheckBaseInfoFragment jbxxFragment;
    TubanDetailCheckFragment detailCheckFragment;
    private TubanDetailSupervisionFragment detailSupervisionFragment;
    /**
     * Keeps the floating map widgets, the bottom bars and the fragments in step with the sheet
     * once a drag or snap finishes. Progress and child-scroll events are ignored.
     */
    private ScrollLayout.OnScrollChangedListener mOnScrollChangedListener = new ScrollLayout.OnScrollChangedListener() {
        @Override
        public void onChildScroll(int top) {

        }

        @Override
        public void onScrollFinished(ScrollLayout.Status currentStatus) {
            // The map widgets are only useful while part of the map is uncovered, so they are
            // hidden in CLOSED and shown in OPENED and EXIT.
            if (currentStatus == ScrollLayout.Status.CLOSED) {
                if (snapDetailWidgets != null) snapDetailWidgets.setVisibility(View.GONE);
            } else {
                if (snapDetailWidgets != null) snapDetailWidgets.setVisibility(View.VISIBLE);
            }

            // In EXIT both bottom bars go away. In any other state the action layout is restored
            // only if a fragment that uses it is on screen and a caller had enabled it through
            // showBottomAction.
            if (currentStatus.equals(ScrollLayout.Status.EXIT)) {
                if (bottomAction != null && bottomAction.getVisibility() == View.VISIBLE) {
                    bottomAction.setVisibility(View.GONE);
                }
                bottomActionLayout.setVisibility(View.GONE);
            } else {
                if (photoFragment != null && photoFragment.isVisible() && showBottomAction) {
                    bottomActionLayout.setVisibility(View.VISIBLE);
                }

                if (detailSupervisionFragment != null && detailSupervisionFragment.isVisible() && showBottomAction) {
                    bottomActionLayout.setVisibility(View.VISIBLE);
                }
            }
            // Widget margins are recomputed for the new state before the fragments are told, so
            // the widgets move with the sheet.
            refreshWidgetLoc(currentStatus);
            if (photoFragment != null) {
                photoFragment.onScrollChange();
            }

            if (detailSupervisionFragment != null) {
                detailSupervisionFragment.onScrollChange();
            }

            // The base-info tab never shows the approve bar, so the bar is forced off here. This
            // needs showLayout to have created jbxxFragment before the first scroll finishes.
            if (jbxxFragment.isVisible()) {
                bottomAction.setVisibility(View.GONE);
            }

        }

        @Override
        public void onScrollProgressChanged(float currentProgress) {

        }
    };
    /**
     * Rebuilt from the application's cloud node list each time sendNewCloudQuery runs; an empty
     * result stops that method with a tip.
     */
    private List<CloudService> cloudServices;
    /**
     * Guards the automatic cloud query in showCloudServicesTabFragment so opening that tab starts
     * at most one query per screen session; both teardown paths set it back to true.
     */
    private boolean isFirst = true;
    /**
     * Owned copy of the caller's media. The same list instance is passed to the photo and
     * supervision fragments, so refilling or clearing it here changes what those fragments see.
     */
    private List<Media> medias = new ArrayList<>();
    /**
     * Maps media id to its arrow or plane marker. Only media that produced a position get an
     * entry, and showMediaLayer replaces an existing entry instead of adding a second marker.
     */
    private Hashtable<String, Marker> arrowMarkers = new Hashtable<>();
    private CheckedItemBean approveItemBean;
    private List<ApproveRecordBean> recordBeans = new ArrayList<>();
    private List<ApproveRecordBean> supervisionRecordBeans = new ArrayList<>();
    private List<ApproveResultBean> resultBeans = new ArrayList<>();
    private FragmentManager supportFragmentManager;
    private boolean isShowJbxxFG;
    private boolean isShowSituatFG;
    private boolean isShowSupervisionFG;
    private MyLocationOverlay myLocationOverlay;
    private GeoPoint lastLoca;
    private CloudServicesTabFragment cloudServicesTabFragment;
    private boolean isShowApproveFG;
    private boolean isBackgroundAnalyzeFG;
    /**
     * 1 or 2 from the stored role ids in showLayout, 0 after destroyLayout. Level 1 lets the
     * "next" action skip the lookup of the next user in showApproveTips.
     */
    int userApproveLevel;
    /**
     * Shared error buffer handed to database and survey-logic calls; its text is appended to
     * failure toasts.
     */
    StringBuffer strErr = new StringBuffer();
    /**
     * Keys filled by showLayout: f_shape1 (already passed through getStringDisposeOf4490),
     * f_shape2, f_id and f_requestid. f_requestid is read from the "fId2fRequestId" preferences
     * under the f_id value and is an empty string when nothing was stored.
     */
    private Map<String, String> info = new HashMap<>();
    private StringBuffer strCloudAreaCode = new StringBuffer();
    private StringBuffer strLocationName = new StringBuffer();
    private StringBuffer returnId = new StringBuffer();
    private StringBuffer error = new StringBuffer();
    private boolean m_bResult = false;
    private CheckApprovePermissionBean mPermissionBean;
    private CheckTaskBean mCheckTaskBean;

    /**
     * Created lazily on the first approve lookup and reused afterwards, so later calls only
     * retitle and reshow it.
     */
    ProgressDialog mProgress;
    private int mUserRole;
    /**
     * Copy of approveItemBean.f_id taken in showLayout and sent with each next-user lookup;
     * destroyLayout nulls it.
     */
    String tbId;

    /**
     * The context must be the MainActivity, because it is cast to reach the fragment manager and
     * the map projection. Both are captured once here. The enum database is opened from a fixed
     * file under the app path, and showLayout later reads child domains from it.
     */
    public CheckTubanDetailMgr(Context context, ViewGroup uiContainer, UIManager uiMgr) {
        super(context, uiContainer, uiMgr);

        supportFragmentManager = ((MainActivity) mContext).getSupportFragmentManager();

        m_proj = ((MainActivity) mContext).getProjection();
        EnumDataManager.init(mContext, PubDef.APP_PATH + File.separator + "EUMN.DB");
    }

    /**
     * Wires every panel button to onClick. It must run after initUI has looked up the views,
     * otherwise the listeners would be set on null fields.
     */
    private void bindClick() {
        backSnapDetail.setOnClickListener(this);
        approveDetail.setOnClickListener(this);
        supervisionDetail.setOnClickListener(this);
        photoSnapDetail.setOnClickListener(this);
        wySnapDetail.setOnClickListener(this);
        backgroundAnalyze.setOnClickListener(this);
        snapDetailIvFocus.setOnClickListener(this);
        snapDetailIvLocate.setOnClickListener(this);
        snapDetailIvCloud.setOnClickListener(this);
        snapDetailIvNav.setOnClickListener(this);
        delPhotoReal.setOnClickListener(this);

        wyJbxxDetail.setOnClickListener(this);
        savePhotoReal.setOnClickListener(this);
        backPhotoReal.setOnClickListener(this);

        bottom_approve_end.setOnClickListener(this);
        bottom_approve_next.setOnClickListener(this);
        bottom_approve_back.setOnClickListener(this);
    }

    /**
     * Zooms to a box covering both the boundary vertices and every photo position, so photos taken
     * outside the boundary stay in view.
     */
    private boolean focusAndZoomToGalleryShape(ApproveBaseInfoBean galleryBean) {
        ArrayList<GeoPoint> geoPointList = null;
        //地块边界点与照片位置一起参与定位
        geoPointList = MapUtil.getGeoPointList(galleryBean.getShape());
        for (Media media : medias) {
            if (media.getType() == Media.TYPE_PHOTO) {
                // Degrees become E6 integers by truncation, e.g. 30.1234567 becomes 30123456.
                GeoPoint geoPoint = new GeoPoint((int) (media.getLat() * 1E6), (int) (media.getLon() * 1E6));
                if (geoPointList == null || geoPointList.size() == 0) {
                    if (geoPointList == null) {
                        geoPointList = new ArrayList<>();
                    }
                    geoPointList.add(geoPoint);
                } else {
                    // Each photo is inserted before the last element, so the final vertex keeps
                    // its place at the end. For example, [A, B, C, A'] plus photo P becomes [A, B,
                    // C, P, A'].
                    geoPointList.add(geoPointList.size() - 1, geoPoint);
                }
            }
        }
        // A null list remains only when the shape gave no list and there was no photo. The false
        // result then tells the caller that nothing was zoomed.
        if (geoPointList == null) {
            return false;
        }
        zoomToBound(geoPointList);
        return true;
    }

    /**
     * Unlike focusAndZoomToGalleryShape, this uses photos only as a fallback when the boundary
     * yields no points. The false return lets showLayout fall back to the user's own location.
     */
    private boolean focusAndZoomToGalleryShapeOrMedia(ApproveBaseInfoBean galleryBean) {
        if (galleryBean == null) {
            return false;
        }

        ArrayList<GeoPoint> geoPointList = MapUtil.getGeoPointList(galleryBean.getShape());
        if (CollectionUtil.isNotEmpty(geoPointList)) {
            zoomToBound(geoPointList);
            return true;
        } else {
            //无地块边界时定位到照片
            geoPointList = new ArrayList<>();
            for (Media media : medias) {
                if (media.getType() == Media.TYPE_PHOTO) {
                    GeoPoint geoPoint = new GeoPoint((int) (media.getLat() * 1E6), (int) (media.getLon() * 1E6));
                    geoPointList.add(geoPoint);
                }
            }
            if (CollectionUtil.isNotEmpty(geoPointList)) {
                zoomToBound(geoPointList);
                return true;
            }
        }

        return false;
    }

    /**
     * Picks a destination for navigation. A null gallery, or no parsable shape and no photo,
     * leaves the point at its default, which navToGallery treats as missing because it checks for
     * zero latitude or longitude.
     */
    private PubDef.GwPoint getGalleryCenter() {
        PubDef.GwPoint point = new PubDef.GwPoint();
        if (gallery == null) {
            return point;
        }
        ArrayList<GeoPoint> geoPointList = MapUtil.getGeoPointList(gallery.getShape());
        // Without a boundary only the first photo counts; later photos are never considered.
        if (geoPointList == null) {
            for (Media media : medias) {
                if (media.getType() == Media.TYPE_PHOTO) {
                    point.dLat = media.getLat();
                    point.dLon = media.getLon();
                    break;
                }
            }
        } else {
            GeoBound geoBound = new GeoBound(geoPointList);
            if (geoBound.mGeoCenter != null) {
                point = PubDef.GeoPointToGwPoint(geoBound.mGeoCenter);
            } else {
                double lats = 0;
                double lons = 0;
                for (int i = 0; i < geoPointList.size(); i++) {
                    lats = lats + geoPointList.get(i).getLatitudeE6();
                    lons = lons + geoPointList.get(i).getLongitudeE6();
                }
                // The fallback averages E6 values and truncates before dividing. For example,
                // 30000000 and 30000003 sum to 60000003, halve to 30000001.5, truncate to 30000001
                // and give 30.000001.
                point.dLat = (int) (lats / geoPointList.size()) / 1E6;
                point.dLon = (int) (lons / geoPointList.size()) / 1E6;
            }
        }

        return point;
    }

    /**
     * Normal arrow marker, 18dp and DPI-scaled, used for ground photos and ground videos. It has
     * the same size as the selected style so a swap does not shift the icon.
     */
    private MarkerStyleBuilder getNomalMSB() {
        MarkerStyleBuilder markerStyleBuilderNormal = new MarkerStyleBuilder();

        markerStyleBuilderNormal.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.picture_arrow_0));
        markerStyleBuilderNormal.setScaleWithDPI(true);
        markerStyleBuilderNormal.setSize(18);//单位:dp
        return markerStyleBuilderNormal;
    }

    /**
     * Larger 26dp marker for aerial media. The icon id decides between the normal and the selected
     * look.
     */
    private MarkerStyleBuilder getPlaneMSB(int planeIconId) {
        MarkerStyleBuilder markerStyleBuilderNormal = new MarkerStyleBuilder();

        markerStyleBuilderNormal.setBitmap(PubDef.resIdToGwBitmap(mContext, planeIconId));
        markerStyleBuilderNormal.setScaleWithDPI(true);
        markerStyleBuilderNormal.setSize(26);//单位:dp
        return markerStyleBuilderNormal;
    }

    /**
     * Selected counterpart of the normal arrow, applied in setArrowMSEL and for the playing video
     * marker.
     */
    private MarkerStyleBuilder getSelMSB() {
        MarkerStyleBuilder markerStyleBuilderNormal = new MarkerStyleBuilder();

        markerStyleBuilderNormal.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.sel_picture_arrow_0));
        markerStyleBuilderNormal.setScaleWithDPI(true);
        markerStyleBuilderNormal.setSize(18);//单位:dp
        return markerStyleBuilderNormal;
    }

    /**
     * Builds a JTS polygon from open vertex positions by appending the first coordinate, so 40
     * vertices become 41 coordinates. JTS rejects rings with fewer than four coordinates, so fewer
     * than three positions throw IllegalArgumentException.
     */
    private com.vividsolutions.jts.geom.Polygon getWktPolygonByPos(List<MapPos> shapelist) {
        Coordinate[] coordinates = new Coordinate[shapelist.size() + 1];
        for (int i = 0; i < shapelist.size(); i++) {
            coordinates[i] = new Coordinate(shapelist.get(i).getX(), shapelist.get(i).getY());
        }
        coordinates[shapelist.size()] = coordinates[0];
        GeometryFactory factory = new GeometryFactory();
        com.vividsolutions.jts.geom.LinearRing linear = factory.createLinearRing(coordinates);
        return factory.createPolygon(linear, null);
    }

    /**
     * Returns the panel to the base-info tab and cancels any photo preview. It then swaps the
     * secondary frame back to the main one, shows the tab strip and resets the tab row to 60dp.
     */
    private void hideBackgroundAnalyze() {
        showWyJbxxFG();
        backPhotoReal.callOnClick();
        frameLayout2.setVisibility(View.GONE);
        frameLayout.setVisibility(View.VISIBLE);
        hsTab.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams lp = rlTab.getLayoutParams();
        lp.height = NiceUtil.dp2px(mContext, 60);
        rlTab.setLayoutParams(lp);
    }

    /**
     * Removes the layer from an earlier initUI before adding a fresh one, so reopening the screen
     * does not stack layers on the map. The data source uses a KD-tree spatial index.
     */
    private void initLayer() {
        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPolygon);
        }
        m_vdsPolygon = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_layerPolygon = new VectorLayer(m_vdsPolygon);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        ((MainActivity) mContext).getMapMgr().hideLocBtn();
        m_layerPolygon.setVisible(true);

        // The listener returns false for every element click and does nothing else.
        m_layerPolygon.setVectorElementEventListener(new VectorElementEventListener() {
            @Override
            public boolean onVectorElementClicked(VectorElementClickInfo vectorElementClickInfo) {
                return false;
            }
        });
    }

    /**
     * Reads approveItemBean.f_status and mCheckTaskBean, so both must be set first. The showLayout
     * overloads guarantee this, because they assign them before addLayout calls here. The layout
     * is inflated only once per life of snapDetailLayout.
     */
    private void initUI() {
        if (null == snapDetailLayout) {
            snapDetailLayout = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.layout_check_detail, null);
        }

        backSnapDetail = snapDetailLayout.findViewById(R.id.back_snap_detail);

        scrollLayout = snapDetailLayout.findViewById(R.id.scroll_layout);

        photoSnapDetail = snapDetailLayout.findViewById(R.id.photo_snap_detail);
        backgroundAnalyze = snapDetailLayout.findViewById(R.id.background_analyze);
        approveDetail = snapDetailLayout.findViewById(R.id.approve_snap_detail);
        supervisionDetail = snapDetailLayout.findViewById(R.id.supervision_snap_detail);
        supervisionDetailTv = snapDetailLayout.findViewById(R.id.supervision_snap_detail_tv);
        wySnapDetail = snapDetailLayout.findViewById(R.id.wy_snap_detail);
        wyJbxxDetail = snapDetailLayout.findViewById(R.id.wy_jbxx_detail);
        frame = snapDetailLayout.findViewById(R.id.frame);
        iv_satellite = snapDetailLayout.findViewById(R.id.activity_selfcamera_iv_satellite);
        tv_satellite = snapDetailLayout.findViewById(R.id.activity_selfcamera_tv_satellite);

        snapDetailWidgets = snapDetailLayout.findViewById(R.id.snap_detail_widgets);
        snapDetailIvFocus = snapDetailLayout.findViewById(R.id.snap_detail_iv_focus);
        snapDetailIvLocate = snapDetailLayout.findViewById(R.id.snap_detail_iv_locate);
        snapDetailIvCloud = snapDetailLayout.findViewById(R.id.snap_detail_iv_cloud);
        snapDetailIvNav = snapDetailLayout.findViewById(R.id.snap_detail_iv_nav);

        // These three views are found by tag, not by id, so the layout must carry the exact tags
        // "hs_tab", "rl_tag" and "frame2".
        hsTab = (RelativeLayout) snapDetailLayout.findViewWithTag("hs_tab");
        rlTab = (RelativeLayout) snapDetailLayout.findViewWithTag("rl_tag");
        frameLayout2 = (FrameLayout) snapDetailLayout.findViewWithTag("frame2");
        frameLayout = snapDetailLayout.findViewById(R.id.frame);

        bottomActionLayout = snapDetailLayout.findViewById(R.id.bottom_action_layout);
        delPhotoReal = snapDetailLayout.findViewById(R.id.del_photo_real);
        savePhotoReal = snapDetailLayout.findViewById(R.id.save_photo_real);
        backPhotoReal = snapDetailLayout.findViewById(R.id.back_photo_real);

        // The sheet is allowed to cover half the real screen plus 54dp. At 2400px and density 3
        // that is 1362px.
        maxOffset = (int) (DensityUtil.getRealHeight(mContext) * 0.5) + DensityUtil.dip2px(mContext, 54);
        scrollLayout.setMaxOffset(maxOffset);

        exitOffset = DensityUtil.dip2px(mContext, 104);
        scrollLayout.setExitOffset(exitOffset);
        scrollLayout.setIsSupportExit(true);
        scrollLayout.setAllowHorizontalScroll(false);
        scrollLayout.setOnScrollChangedListener(mOnScrollChangedListener);
        // The sheet starts open, and the widget margin that follows is computed for that state.
        scrollLayout.setToOpen();

        bottomAction = snapDetailLayout.findViewById(R.id.bottom_action);
        bottom_approve_end = snapDetailLayout.findViewById(R.id.bottom_approve_end);
        bottom_approve_next = snapDetailLayout.findViewById(R.id.bottom_approve_next);
        bottom_approve_back = snapDetailLayout.findViewById(R.id.bottom_approve_back);
        //设置监督预警 显示
        if (approveItemBean.f_status < 10) {
            supervisionDetail.setVisibility(View.GONE);
        } else {
            supervisionDetail.setVisibility(View.VISIBLE);
        }
        refreshWidgetLoc(scrollLayout.getCurrentStatus());
        bindClick();
        // The map layer is built last so bindClick and the tab setup are in place before any
        // drawing.
        initLayer();

        // The supervision tab's label depends on whether the task is of the isJbntbh kind.
        if (mCheckTaskBean.isJbntbh()) {
            supervisionDetailTv.setText("实地踏勘");
        } else {
            supervisionDetailTv.setText("图斑抽查");
        }
    }

    /**
     * Opens an external navigation app at the given point. Type 1 selects the first app and any
     * other value the second. The survey-logic call may reject the point, and then a toast and an
     * error log replace the launch. The intent carries only a data URI, so the system resolves
     * which installed app handles it.
     */
    private void intoGuideMap(int type, PubDef.GwPoint galleryCenter) {
        StringBuffer error1 = new StringBuffer();
        Intent intent = new Intent();
        PubDef.GwPoint point = galleryCenter;
        if (type == 1) {
            if (!mApp.getSurveyLogic().getBaiDu(point, error1)) {
                ToastUtil.showMsg(mContext, "导航失败" + error1.toString());
                LogManager.saveErrLog(mContext, "百度导航失败" + error1.toString());
                return;
            }
            intent.setData(Uri.parse("baidumap://map/navi?location="
                    + point.dLat + "," + point.dLon));
        } else {
            if (!mApp.getSurveyLogic().getGaoDe(point, error1)) {
                ToastUtil.showMsg(mContext, "导航失败" + error1.toString());
                LogManager.saveErrLog(mContext, "高德导航失败" + error1.toString());
                return;
            }
            intent.setData(Uri.parse("androidamap://route?sourceApplication=softname&dlat=" + point.dLat + "&dlon=" + point.dLon + "&dname=目的地&dev=0&m=0&t=2&showType=1"));
        }

        mContext.startActivity(intent);
    }

    /**
     * Snaps the sheet back to the state it already had, so new offsets take effect without a
     * visible state change. Statuses other than the three listed are left alone.
     */
    private void invalidateScrollLayout(ScrollLayout.Status currentStatus) {
        switch (currentStatus) {
            case OPENED:
                scrollLayout.setToOpen();
                break;
            case CLOSED:
                scrollLayout.setToClosed();
                break;
            case EXIT:
                scrollLayout.setToExit();
                break;
            default:
                break;
        }
    }

    /**
     * A missing fix or a latitude of exactly 0 counts as no location and shows a tip. Otherwise
     * the map centers on the fix at once, and the zoom is raised to 16 only when it is lower,
     * never reduced.
     */
    private boolean locate(boolean showWarn) {
        if (myLocationOverlay == null) {
            myLocationOverlay = mApp.getMyLocationOverlay();
        }

        BeanLocation location = LocationBus.getNowLocation();
        if (location == null || location.getLat() == 0) {
            ToastUtil.showMsg(mContext, "暂未定位到您的位置");

            return false;
        }

        ((MainActivity) mContext).getMapView().setFocusPos(new MapPos(location.getLng(), location.getLat()), 0);
        if (((MainActivity) mContext).getMapView().getZoom() < 16) {
            ((MainActivity) mContext).getMapView().setZoom(16, 0);
        }
        return true;
    }

    /**
     * Centers a point in the part of the map left visible above the opened sheet, not in the
     * middle of the whole screen. Coordinates are converted to GCJ-02 first when the app runs in
     * that datum.
     */
    private void moveToCenter(GeoPoint geoPoint) {
        if (mApp.is_gcj02) {
            geoPoint = GCJ02Util.gps84ToGcj02Geo(geoPoint);
        }

        ScreenPos headPos = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));
        ScreenPos bottomPos = new ScreenPos(DensityUtil.getScreenWidth(mContext),
                DensityUtil.getScreenHeight(mContext));
        MapPos headMapPos = ((MainActivity) mContext).getMapView().screenToMap(headPos);
        MapPos bottomMapPos = ((MainActivity) mContext).getMapView().screenToMap(bottomPos);
        GeoPoint downGeoPoint = PubDef.getGeoPointFromPosOnMap(m_proj, headMapPos);
        GeoPoint upGeoPoint = PubDef.getGeoPointFromPosOnMap(m_proj, bottomMapPos);

        // This screen point sits maxOffset minus 44dp above the bottom, roughly at the top edge of
        // the opened sheet.
        ScreenPos headPos2 = new ScreenPos(DensityUtil.getScreenWidth(mContext),
                DensityUtil.getScreenHeight(mContext) - (maxOffset - DensityUtil.dip2px(mContext, 44)));
        MapPos headMapPos2 = ((MainActivity) mContext).getMapView().screenToMap(headPos2);
        GeoPoint downGeoPoint2 = PubDef.getGeoPointFromPosOnMap(m_proj, headMapPos2);

        int lon = geoPoint.getLongitudeE6();
        // Latitude falls from top to bottom, and the formula reduces to target + (bottomLat -
        // sheetTopLat) / 2. With top 100, bottom 0 and sheet top 40 (E6 units), the focus becomes
        // target - 20, which puts the target halfway down the uncovered area.
        int lat = (int) (geoPoint.getLatitudeE6() + (upGeoPoint.getLatitudeE6() - downGeoPoint.getLatitudeE6()) * 1.0f / 2
                - (downGeoPoint2.getLatitudeE6() - downGeoPoint.getLatitudeE6()) * 1.0f / 2);

        GeoPoint newGeoPoint = new GeoPoint(lat, lon);
        ((MainActivity) mContext).getMapView().setFocusPos(PubDef.getPosOnMapFromGeoPoint(m_proj, newGeoPoint), 0.5f);
    }

    /**
     * Navigation needs an online login, a network connection and a non-zero center. With both
     * navigation apps installed the user picks one; with one installed that app opens directly;
     * with none a tip is shown and logged.
     */
    private void navToGallery() {
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        PubDef.GwPoint galleryCenter = getGalleryCenter();
        if (galleryCenter.dLat == 0 || galleryCenter.dLon == 0) {
            ToastUtil.showMsg(mContext, "无地块边界或照片，无法设置目的地！");
            return;
        }

        if (MapUtil.isInstalled(mContext, "com.baidu.BaiduMap") && MapUtil.isInstalled(mContext, "com.autonavi.minimap")) {
            showGuideDialog(galleryCenter);
        } else if (MapUtil.isInstalled(mContext, "com.baidu.BaiduMap")) {
            intoGuideMap(1, galleryCenter);
        } else if (MapUtil.isInstalled(mContext, "com.autonavi.minimap")) {
            intoGuideMap(2, galleryCenter);
        } else {
            ToastUtil.showMsg(mContext, "没有安装百度地图或高德地图");
            LogManager.saveErrLog(mContext, "没有安装百度地图或高德地图");
        }
    }

    /**
     * Refreshes only the list and map managers that are currently in the UI stack, so managers
     * never opened are not loaded just to be refreshed.
     */
    private void refreshListDatas() {
        if (mUiMgr.getConfigTaskListMgr().isLayoutInStack()) {
            mUiMgr.getConfigTaskListMgr().refreshData();
        }
        if (mUiMgr.getConfigTaskAutoListMgr().isLayoutInStack()) {
            mUiMgr.getConfigTaskAutoListMgr().refreshData();
        }

        if (mUiMgr.getConfigTaskTubanMapMgr().isLayoutInStack()) {
            mUiMgr.getConfigTaskTubanMapMgr().refreshDatas();
        }
    }

    /**
     * Keeps the floating widgets just above the sheet. OPENED gives half the real height plus 4dp
     * (2400px at density 3 gives 1212px), and EXIT gives 54dp. CLOSED and other states keep the
     * previous margin, because the widgets are hidden there anyway.
     */
    private void refreshWidgetLoc(ScrollLayout.Status currentStatus) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)
                snapDetailWidgets.getLayoutParams();

        int bottomMargin = -1;
        switch (currentStatus) {
            case OPENED:
                bottomMargin = (int) (DensityUtil.getRealHeight(mContext) * 0.5) + DensityUtil.dip2px(mContext,
                        4);
                layoutParams.bottomMargin = bottomMargin;
                break;
            case EXIT:
                bottomMargin = DensityUtil.dip2px(mContext, 54);
                layoutParams.bottomMargin = bottomMargin;
                break;
        }

        snapDetailWidgets.setLayoutParams(layoutParams);
    }

    /**
     * Prepares the configured cloud services for the item's shape. It needs an online login, a
     * network connection and at least one service. It then parses the WKT into geometry and WKB,
     * and derives the center, the area and a radius that every service record shares.
     */
    @SuppressLint("CheckResult")
    private void sendNewCloudQuery() {
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        cloudServices = CloudUtil.getCloudServicesFromNodes(mApp.getCloudNodeList());
        if (CollectionUtil.isEmpty(cloudServices)) {
            ToastUtil.showMsg(mContext, mContext.getResources().getString(R.string.no_cloud_query_item_tips));
            return;
        }

        String shape = null;
        // f_shape is preferred when present; otherwise f_shape1 is run through
        // getStringDisposeOf4490 before parsing.
        if (TextUtils.isEmpty(info.get("f_shape"))) {
            shape = StringUtil.getStringDisposeOf4490(info.get("f_shape1"));
        } else shape = info.get("f_shape");
        WKTReader fromText = new WKTReader();
        Geometry geom = null;
        WKBWriter wb = new WKBWriter();
        byte[] geoShp = null;
        try {
            // A parse failure shows the message and stops before any service is touched.
            geom = fromText.read(shape);
            geoShp = wb.write(geom);
        } catch (ParseException e) {
            e.printStackTrace();
            ToastUtil.showMsg(mContext, "获取多边形信息失败：" + e.getMessage());
            return;
        }
        if (geom == null) {
            ToastUtil.showMsg(mContext, "获取多边形失败");
            return;
        }

        double mj = 0;
        double lat = 0;
        double lon = 0;
        ArrayList<GeoPoint> list = MapUtil.getGeoPointList(geom);
        // The center is the plain mean of the vertices, computed with long division before
        // scaling. For example, E6 latitudes 30000001 and 30000002 sum to 60000003, divide to
        // 30000001 and give 30.000001.
        if (list != null && list.size() != 0) {
            long alat = 0, alon = 0;
            for (GeoPoint geoPoint : list) {
                alat += geoPoint.mLat;
                alon += geoPoint.mLon;
            }
            lat = alat / list.size() / 1e6;
            lon = alon / list.size() / 1e6;
            mj = MapUtil.getArea(shape);
        }

        //如果是点，则默认绘制一个半径为200的面，不是的话直接给面积值就可以
        if (shape.contains("POINT")) {
            GeoPoint geoPoint = new GeoPoint((int) (lat * 1e6), (int) (lon * 1e6));
            float dist = Spatialcalculate.getDistOnMap(geoPoint, 200);
            MapPos mapPosMec = PubDef.GeoPointToMapPosMec(geoPoint);
            ArrayList<MapPos> mapPosList = new ArrayList<>();
            // Vertices are placed every π/20 radians, with sin on x and cos on y, so angles run
            // clockwise from north in Mercator coordinates. This gives about 40 vertices before
            // the ring is closed.
            for (double j = 0.157079632679489661923; j <= 2 * Math.PI; j += 0.157079632679489661923) {
                double x = mapPosMec.getX() + dist * Math.sin(j);
                double y = mapPosMec.getY() + dist * Math.cos(j);
                MapPos mapPos = PubDef.MapPosMecToPos84(new MapPos(x, y));
                mapPosList.add(mapPos);
            }
            geom = getWktPolygonByPos(mapPosList);
            mj = com.garralin.cloudquery_leader.app.Spatialcalculate.toAreaMapPos(mapPosList);
            // The circle is written back to WKT and parsed again, so the WKT text and the WKB
            // bytes sent with the services describe the same geometry.
            shape = geom.toString();
            try {
                geom = fromText.read(shape);
                geoShp = wb.write(geom);
            } catch (ParseException e) {
                e.printStackTrace();
                ToastUtil.showMsg(mContext, "绘制点云查询失败：" + e.getMessage());
                return;
            }
        }
        // The area is divided by 666.66 and rounded half-up to two decimals, e.g. 1333.32 becomes
        // 2.00.
        BigDecimal mjBD = new BigDecimal(mj / 666.66);
        mjBD = mjBD.setScale(2, BigDecimal.ROUND_HALF_UP);
        // All services of one query share the request id and timestamp, while each record gets its
        // own random id.
        String requestId = UUID.randomUUID().toString();
        String requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
        for (CloudService cloudService : cloudServices) {
            cloudService.id = UUID.randomUUID().toString();
            cloudService.requestId = requestId;
            cloudService.bh = "";
            // Tablets ask for a fixed 530 x 426 picture size; other devices keep the service's own
            // values.
            if (PhoneUtil.isPad(mContext)) {
                cloudService.picWidth = 530;
                cloudService.picHeight = 426;
            }
            cloudService.type = 2;
            cloudService.isCoorTrans = 0;
            cloudService.wkt = geom.toText();
            cloudService.shape = geoShp;

            cloudService.mj = mjBD.doubleValue();
            // The radius is that of a circle with the rounded area, sqrt(area / π). For 2.00 that
            // gives about 0.798.
            cloudService.radius = (float) Math.sqrt(Float.parseFloat(String.valueOf(mjBD)) / Math.PI);
            cloudService.centerLat = lat * 1.0;
            cloudService.centerLon = lon * 1.0;
            cloudService.requestTime = requestTime;
            cloudService.mod = CloudMod.Gallery.getValue();
            cloudService.typeMark = 0;//图斑
        }
    }

    /**
     * Every fragment the activity's manager knows is hidden, then the check fragment is shown, so
     * fragments of other screens in the same container stay hidden as well.
     * commitAllowingStateLoss lets the switch run even after state was saved. The tab selection
     * and the four isShow flags are updated to match, and onClick and showBaord rely on them.
     */
    private void showApproveFG() {
        FragmentTransaction ft = supportFragmentManager.beginTransaction();
        List<Fragment> fragments = supportFragmentManager.getFragments();
        for (Fragment fragment : fragments) {  //以隐藏的方式切换界面
            ft.hide(fragment);
        }
        ft.show(detailCheckFragment).commitAllowingStateLoss();

        photoSnapDetail.setSelected(false);
        wySnapDetail.setSelected(false);
        wyJbxxDetail.setSelected(false);
        approveDetail.setSelected(true);
        supervisionDetail.setSelected(false);
        backgroundAnalyze.setSelected(false);

        isShowSituatFG = false;
        isShowJbxxFG = false;
        isShowApproveFG = true;
        isShowSupervisionFG = false;
    }

    /**
     * 审批提示。
     */
    private void showApproveTips(int args) {
        if (args == 1 || (args == 2 && userApproveLevel == 1)) {
            submitApprove(args, "确认结束吗");
        } else {//获取下一流转用户信息
            if (mProgress == null) {
                mProgress = ProgressDilogUtil.getProgressDialog(mContext);
            }
            mProgress.setTitle("处理中，请稍等");
            mProgress.show();
            // The user lookup runs off the UI thread behind the progress dialog, and the dialog
            // plus the confirm step are posted back to the UI thread.
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    // The lookup gets args minus one, so "next" sends 1 and "back" sends 2.
                    GridManagerBean.LandUser landUser = mApp.getSurveyLogic().checkAuditUser(tbId, args - 1, strErr);
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mProgress != null && mProgress.isShowing()) {
                                mProgress.dismiss();
                            }
                            String msg = args == 2 ? "确认流转吗" : "确认驳回吗";
                            // Without a returned user the generic question for that action is kept
                            // instead of a named target.
                            if (landUser != null) {
                                if (args == 2) {
                                    msg = "确认流转至" + landUser.getRolename() + landUser.getRname();
                                } else if (args == 3) {
                                    msg = "确认驳回至" + landUser.getRolename() + landUser.getRname();
                                }
                            }
                            submitApprove(args, msg);
                        }
                    });

                }
            });
        }
    }

    /**
     * Switches to the cloud services tab with the same hide-all pattern. On the first visit per
     * session it also starts a cloud query when a shape exists but no request id has been stored
     * for this item.
     */
    private void showCloudServicesTabFragment() {
        FragmentTransaction ft = supportFragmentManager.beginTransaction();

        List<Fragment> fragments = supportFragmentManager.getFragments();
        for (Fragment fragment : fragments) {  //以隐藏的方式切换界面
            ft.hide(fragment);
        }
        ft.show(cloudServicesTabFragment).commitAllowingStateLoss();

        photoSnapDetail.setSelected(false);
        wySnapDetail.setSelected(false);
        wyJbxxDetail.setSelected(false);
        approveDetail.setSelected(false);
        supervisionDetail.setSelected(false);
        isShowSituatFG = false;
        isShowJbxxFG = false;
        isShowApproveFG = false;
        isShowSupervisionFG = false;

        backgroundAnalyze.setSelected(true);

        if (scrollLayout != null && (scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT)) {
            bottomAction.setVisibility(View.GONE);
        }

        String shape = null;
        if (TextUtils.isEmpty(info.get("f_shape"))) {
            shape = StringUtil.getStringDisposeOf4490(info.get("f_shape1"));
        } else shape = info.get("f_shape");

        if (!TextUtils.isEmpty(shape) && TextUtils.isEmpty(info.get("f_requestid"))) {
            if (isFirst) {
                sendNewCloudQuery();
                isFirst = false;
            }
        }
    }

    /**
     * Yes/no confirmation. The width and height factors are set after show(), when the dialog
     * window exists.
     */
    private void showConfrimDlg(String msg, LogoffDialog.OnDialogListener onDialogListener) {
        LogoffDialog stDialog = new LogoffDialog(mContext, null, msg, 2);

        stDialog.setOnDialogListener(onDialogListener);
        stDialog.setOperateStr("否", "是");
        stDialog.show();
        stDialog.setWH(0.85, 0.22);
    }

    /**
     * The shape is parsed first only to check it. The parent boundary is drawn before the item
     * polygons because showParentTuBan clears the whole data source, and anything added earlier
     * would be lost.
     */
    private void showGalleryShapeLayer() {
        String info = null;
        info = gallery.getShape();
        if (!TextUtils.isEmpty(info)) {
            WKTReader fromText = new WKTReader();
            Geometry geom = null;
            try {
                geom = fromText.read(info);
            } catch (Exception e) {
                ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                return;
            }
            showParentTuBan(approveItemBean.f_shape_parent);
            // The polygons are built with an outline color and a fill color, and each one is added
            // to the shared data source.
            List<Polygon> polygons = MapUtil.getPolygonListFromGeom(m_proj, geom, null,
                    0xff0000, 0xff7cfc00);

            if(polygons.size()>0){
                for(com.garralin.mobile.vectorelements.Polygon polygon:polygons){
                    m_vdsPolygon.add(polygon);
                }
            }
        }
    }

    /**
     * The two-app choice dialog, with its width set after show() to 85% of the display width. The
     * chosen type goes straight to intoGuideMap.
     */
    private void showGuideDialog(PubDef.GwPoint galleryCenter) {
        GuideDialog dialog = new GuideDialog(mContext);
        dialog.setOnChoiceMapDialogListener(new GuideDialog.OnChoiceMapDialogListener() {
            @Override
            public void choiceMap(int mapType) {
                intoGuideMap(mapType, galleryCenter);
            }
        });
        dialog.show();
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.width = (int) (((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth() * 0.85);
        dialog.getWindow().setAttributes(p);
    }

    /**
     * Redraws boundaries and media markers. The boundaries come first because the parent-boundary
     * step clears the data source, so markers added afterwards survive. Only photo, video,
     * aerial-photo and aerial-video media get markers.
     */
    private void showLayerData() {
        arrowMarkers.clear();
        if (gallery != null) {
            //地块bondry
            showGalleryShapeLayer();

            for (Media media : medias) {
                if (media.getType() == Media.TYPE_PHOTO || media.getType() == Media.TYPE_VIDEO || media.getType() == Media.TYPE_2DFLY || media.getType() == Media.TYPE_PLANE_VEDIO) {
                    showMediaLayer(media);
                }
            }
        }
    }

    /**
     * Shows the photo fragment with the hide-all pattern. Unlike the other tabs it does not cancel
     * the photo preview, so an open preview stays active.
     */
    private void showPhotoFG() {
        FragmentTransaction ft = supportFragmentManager.beginTransaction();
        List<Fragment> fragments = supportFragmentManager.getFragments();
        for (Fragment fragment : fragments) {  //以隐藏的方式切换界面
            ft.hide(fragment);
        }
        ft.show(photoFragment).commitAllowingStateLoss();

        photoSnapDetail.setSelected(true);
        wySnapDetail.setSelected(false);
        wyJbxxDetail.setSelected(false);
        approveDetail.setSelected(false);
        supervisionDetail.setSelected(false);
        backgroundAnalyze.setSelected(false);
        isShowSituatFG = false;
        isShowJbxxFG = false;
        isShowApproveFG = false;
        isShowSupervisionFG = false;
        if (scrollLayout != null && (scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT)) {
            bottomAction.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the situation fragment, built from the gallery's Wyxx data, and marks the wy tab
     * selected.
     */
    private void showSituationFG() {
        FragmentTransaction ft = supportFragmentManager.beginTransaction();
        List<Fragment> fragments = supportFragmentManager.getFragments();
        for (Fragment fragment : fragments) {  //以隐藏的方式切换界面
            ft.hide(fragment);
        }
        ft.show(situationFragment).commitAllowingStateLoss();

        photoSnapDetail.setSelected(false);
        wySnapDetail.setSelected(true);
        wyJbxxDetail.setSelected(false);
        approveDetail.setSelected(false);
        supervisionDetail.setSelected(false);
        backgroundAnalyze.setSelected(false);

        isShowSituatFG = true;
        isShowJbxxFG = false;
        isShowApproveFG = false;
        isShowSupervisionFG = false;

        if (scrollLayout != null && (scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT)) {
            bottomAction.setVisibility(View.GONE);
        }

    }

    /**
     * Shows the supervision fragment. While isShowSupervisionFG is true the delete, save and
     * cancel buttons act on this fragment instead of the photo fragment.
     */
    private void showSupervisionFG() {
        FragmentTransaction ft = supportFragmentManager.beginTransaction();
        List<Fragment> fragments = supportFragmentManager.getFragments();
        for (Fragment fragment : fragments) {  //以隐藏的方式切换界面
            ft.hide(fragment);
        }
        ft.show(detailSupervisionFragment).commitAllowingStateLoss();

        photoSnapDetail.setSelected(false);
        wySnapDetail.setSelected(false);
        wyJbxxDetail.setSelected(false);
        approveDetail.setSelected(false);
        supervisionDetail.setSelected(true);
        backgroundAnalyze.setSelected(false);

        isShowSituatFG = false;
        isShowJbxxFG = false;
        isShowApproveFG = false;
        isShowSupervisionFG = true;
    }

    /**
     * Instead of hiding every managed fragment, this names the six fragments of this screen, so it
     * needs all of them to have been created by showLayout.
     */
    private void showWyJbxxFG() {
        FragmentTransaction ft = supportFragmentManager.beginTransaction();
        ft.hide(photoFragment).hide(detailCheckFragment).show
                (jbxxFragment)
                .hide(situationFragment).hide(cloudServicesTabFragment).hide(detailSupervisionFragment).commitAllowingStateLoss();

        photoSnapDetail.setSelected(false);
        wySnapDetail.setSelected(false);
        wyJbxxDetail.setSelected(true);
        approveDetail.setSelected(false);
        supervisionDetail.setSelected(false);
        backgroundAnalyze.setSelected(false);
        isShowSituatFG = false;
        isShowJbxxFG = true;
        isShowApproveFG = false;
        isShowSupervisionFG = false;
        if (scrollLayout != null && (scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT)) {
            bottomAction.setVisibility(View.GONE);
        }
    }

    /**
     * 执行审批流程。
     */
    private void submitApprove(int args, String msg) {
        showConfrimDlg(msg, new LogoffDialog.OnDialogListener() {
            @Override
            public void setcancel(LogoffDialog dialog) {

            }

            @Override
            public void setConfirm(LogoffDialog dialog) {
            }
        });
    }

    /**
     * Fits the given points into the screen area between the status bar and a band above the
     * sheet. For example, with 2400px height, a 72px status bar, maxOffset 1362 and 90dp = 270px,
     * the bottom edge is at 768px.
     */
    private void zoomToBound(ArrayList<GeoPoint> geoPointList) {
        if (mApp.is_gcj02) {
            ArrayList<GeoPoint> gcjPointList = new ArrayList<>();
            for (GeoPoint geoPoint : geoPointList) {
                gcjPointList.add(GCJ02Util.gps84ToGcj02Geo(geoPoint));
            }

            geoPointList = gcjPointList;
        }

        MapBounds mapBounds = MapUtil.getMapBounds(m_proj, geoPointList);

        ScreenPos headPos = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));
        ScreenPos bottomPos = new ScreenPos(DensityUtil.getScreenWidth(mContext),
                DensityUtil.getScreenHeight(mContext) - scrollLayout.maxOffset - DensityUtil.dip2px(mContext, 90));
        ScreenBounds screenBounds = new ScreenBounds(headPos, bottomPos);
        ((MainActivity) mContext).getMapView().moveToFitBounds(mapBounds, screenBounds,
                false, 0);

    }

    /**
     * Adds the panel to the container only when it is not there yet, and inflates it via initUI
     * only when the previous one was destroyed. Otherwise it just becomes visible again. The main
     * activity's map chrome is then reconfigured with all flags off.
     */
    @Override
    protected void addLayout() {
        if (!ViewUtil.checkViewAdded(mUiContainer, snapDetailLayout)) {
            if (null == snapDetailLayout) {
                initUI();
            }

            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            mUiContainer.addView(snapDetailLayout, layoutParams);
        } else {
            snapDetailLayout.setVisibility(View.VISIBLE);
        }

        ((MainActivity) mContext).showMap(false, false, false, false,
                false, false, false, false, false, false);
    }

    /**
     * Hides the soft keyboard first, so it does not stay over the next screen, and lets the main
     * activity reset its map before the layout is torn down and the base class pops the stack.
     */
    @Override
    public void backBtnClick() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);

        ((MainActivity) mContext).showMap();
        ((MainActivity) mContext).hideMap();

        destroyLayout();
        super.backBtnClick();
    }

    /**
     * Full teardown. It removes the panel and clears the layer, markers, media, records and item
     * data so the next showLayout starts empty. The fragments are removed only when
     * cloudServicesTabFragment exists, which marks that showLayout created the whole set. The
     * broadcast receiver is unregistered once.
     */
    @Override
    public void destroyLayout() {
        showBottomAction = false;
        isFirst = true;
        if (null != snapDetailLayout) {
            mUiContainer.removeView(snapDetailLayout);
            snapDetailLayout = null;

            m_vdsPolygon.clear();
            arrowMarkers.clear();
            playingVideoMaker = null;
            medias.clear();

            recordBeans.clear();
            supervisionRecordBeans.clear();
            resultBeans.clear();
            approveItemBean = null;
            tbId = null;
            info.clear();
            gallery = null;
            userApproveLevel = 0;
            mPermissionBean = null;
        }
        if (cloudServicesTabFragment != null) {
            supportFragmentManager.beginTransaction().remove(detailCheckFragment).remove(photoFragment)
                    .remove(situationFragment).remove(jbxxFragment).remove(cloudServicesTabFragment)
                    .remove(detailSupervisionFragment).commitAllowingStateLoss();
            cloudServicesTabFragment = null;
        }
        if (cloudResultReciver != null) {
            mContext.unregisterReceiver(cloudResultReciver);
            cloudResultReciver = null;
        }
    }

    /**
     * Hides the panel but keeps its views, fragments and map layer, so showLayoutFromStack can
     * bring it back unchanged.
     */
    @Override
    public void hiddenLayout() {
        if (null != snapDetailLayout) {
            snapDetailLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean isVisible() {
        return (snapDetailLayout != null && snapDetailLayout.getVisibility() == View.VISIBLE);
    }

    /**
     * All panel buttons land here. Switching to any tab except photo and cloud also triggers the
     * cancel button, so a running photo or video preview is closed before the content changes.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_snap_detail:
                backBtnClick();
                break;
            case R.id.approve_snap_detail://审批信息
                showApproveFG();
                backPhotoReal.callOnClick();
                break;
            case R.id.supervision_snap_detail://监督预警
                showSupervisionFG();
                backPhotoReal.callOnClick();
                break;
            case R.id.photo_snap_detail://照片
                showPhotoFG();
                break;
            case R.id.wy_snap_detail://无源
                showSituationFG();
                backPhotoReal.callOnClick();
                break;
            case R.id.background_analyze:
                showCloudServicesTabFragment();
                break;
            case R.id.wy_jbxx_detail:
                showWyJbxxFG();
                backPhotoReal.callOnClick();
                break;
            case R.id.snap_detail_iv_focus://定位到地块
                // Zooms only when a boundary text exists; the photo-only fallback is not used for
                // this button.
                if (gallery.getShape() == null || gallery.getShape().equals("")) {
                    ToastUtil.showMsg(mContext, "没有地块范围");
                } else {
                    focusAndZoomToGalleryShape(gallery);
                }
                break;
            case R.id.snap_detail_iv_locate://回到定位点
                locate(true);
                break;
            case R.id.snap_detail_iv_cloud://点云查询
                // This button prefers f_shape1 and falls back to f_shape, so an item with neither
                // gets a tip instead of a query.
                String strAreacode = !TextUtils.isEmpty(info.get("f_shape1")) ?
                        StringUtil.getStringDisposeOf4490(info.get("f_shape1")) : info.get("f_shape");
                if (TextUtils.isEmpty(strAreacode)) {
                    ToastUtil.showMsg(mContext, "您还未勾绘地块范围");
                    return;
                }

                // Without a stored request id no results can exist, so a new query is prepared
                // instead.
                if (TextUtils.isEmpty(info.get("f_requestid"))) {
                    sendNewCloudQuery();
                    return;
                }

                CloudServiceRoot queryRecord = new CloudServiceRoot();
                queryRecord.setRequestId(info.get("f_requestid"));
                // Loads the stored query with all its services. Services in state 1 are collected
                // as having results and those in state 3 separately; if the load fails nothing
                // happens.
                if (CloudDbManager.getInstance(mContext).getRootCloudQueryFromDbByRequestId(queryRecord, strErr)) {
                    List<String> resultName = new ArrayList<>();
                    List<String> nameOftags = new ArrayList<>();
                    for (BaseCloudService cls : queryRecord.getCloudServices()) {
                        if (cls.state == 1) {
                            resultName.add(cls.tag);

                        } else if (cls.state == 3) {
                            nameOftags.add(cls.tag);
                        }
                    }
                    if (resultName.size() > 0) {
                        // The panel is hidden but kept, so the detail screen opened next can
                        // return to it.
                        hiddenLayout();
                        // With results, only one category opens, chosen by a fixed priority of
                        // tags: basic, then thematic, then advanced, then time-series.
                        if (resultName.contains("基础查询")) {
                            for (BaseCloudService cls : queryRecord.getCloudServices()) {
                                if (cls.tag.contains("基础查询")) {
                                    CloudService cs = new CloudService();
                                    cs.id = cls.id;

                                    if (!CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cs, strErr)) {
                                        ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                        return;
                                    }
                                    mUiMgr.getCloudServiceDetailMgr().showLayout();
                                    // The record is opened first and then written back through
                                    // updateCloud.
                                    CloudDbManager.getInstance(mContext.getApplicationContext()).updateCloud(cs, error);
                                    mUiMgr.getCloudServiceDetailMgr().setData(queryRecord, cs, CloudMod.Gallery, null, false, false, null, null);
                                }
                            }
                            return;
                        } else if (resultName.contains("专题")) {
                            for (BaseCloudService cls : queryRecord.getCloudServices()) {
                                if (cls.tag.contains("专题")) {
                                    CloudService cs = new CloudService();
                                    cs.id = cls.id;

                                    if (!CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cs, strErr)) {
                                        ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                        return;
                                    }
                                    mUiMgr.getCloudServiceDetailMgr().showLayout();
                                    CloudDbManager.getInstance(mContext.getApplicationContext()).updateCloud(cs, error);
                                    mUiMgr.getCloudServiceDetailMgr().setData(queryRecord, cs, CloudMod.Gallery, null, false, false, null, null);
                                }
                            }
                            return;
                        } else if (resultName.contains("高级查询")) {
                            for (BaseCloudService cls : queryRecord.getCloudServices()) {
                                if (cls.tag.contains("高级查询")) {
                                    CloudService cs = new CloudService();
                                    cs.id = cls.id;

                                    if (!CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cs, strErr)) {
                                        ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                        return;
                                    }

                                    mUiMgr.getCloudVipDetailNewMgr().showLayout();
                                    CloudDbManager.getInstance(mContext.getApplicationContext()).updateCloud(cs, error);

                                    // For advanced and time-series results, the query items
                                    // derived from the service's analyzeType_exchange decide the
                                    // screen. If any display name contains the marker text, the
                                    // VIP detail screen gets the data and the loop ends; otherwise
                                    // the plain service detail screen does.
                                    List<CloudQueryItem> cloudqueryitemsFromAnalyzeType = CloudUtil.getCloudQueryItemsFromAnalyzeTypes(cs.analyzeType_exchange, cls.tag, mApp.getCloudNodeList());
                                    if (CollectionUtil.isNotEmpty(cloudqueryitemsFromAnalyzeType)) {
                                        for (CloudQueryItem cloudQueryItem : cloudqueryitemsFromAnalyzeType) {
                                            if (cloudQueryItem.getDisplayname().contains("多年")) {
                                                mUiMgr.getCloudVipDetailNewMgr().showLayout();
                                                mUiMgr.getCloudVipDetailNewMgr().setData(queryRecord, cs, CloudMod.Gallery, queryRecord.getName(), false, false, null, null);
                                                return;
                                            }
                                        }
                                    }

                                    mUiMgr.getCloudServiceDetailMgr().showLayout();
                                    mUiMgr.getCloudServiceDetailMgr().setData(queryRecord, cs, CloudMod.Gallery, queryRecord.getName(), false, false, null, null);
                                }
                            }
                            return;

                        } else if (resultName.contains("时序查询")) {
                            for (BaseCloudService cls : queryRecord.getCloudServices()) {
                                if (cls.tag.contains("时序查询")) {
                                    CloudService cs = new CloudService();
                                    cs.id = cls.id;

                                    if (!CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cs, strErr)) {
                                        ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                        return;
                                    }

                                    mUiMgr.getCloudVipDetailNewMgr().showLayout();
                                    CloudDbManager.getInstance(mContext.getApplicationContext()).updateCloud(cs, error);
                                    List<CloudQueryItem> cloudqueryitemsFromAnalyzeType = CloudUtil.getCloudQueryItemsFromAnalyzeTypes(cs.analyzeType_exchange, cls.tag, mApp.getCloudNodeList());
                                    if (CollectionUtil.isNotEmpty(cloudqueryitemsFromAnalyzeType)) {
                                        for (CloudQueryItem cloudQueryItem : cloudqueryitemsFromAnalyzeType) {
                                            if (cloudQueryItem.getDisplayname().contains("多年")) {
                                                mUiMgr.getCloudVipDetailNewMgr().showLayout();
                                                mUiMgr.getCloudVipDetailNewMgr().setData(queryRecord, cs, CloudMod.Gallery, queryRecord.getName(), false, false, null, null);
                                                return;
                                            }
                                        }
                                    }

                                    mUiMgr.getCloudServiceDetailMgr().showLayout();
                                    mUiMgr.getCloudServiceDetailMgr().setData(queryRecord, cs, CloudMod.Gallery, queryRecord.getName(), false, false, null, null);
                                }
                            }
                        }
                    } else if (!(nameOftags.size() == queryRecord.getCloudServices().size())) {
                        ToastUtil.showMsg(mContext, "正在分析中，请等待……");
                    } else {
                        sendNewCloudQuery();
                    }
                }

                break;
            case R.id.snap_detail_iv_nav:
                // refreshNavIcon marks this button selected when no destination exists, so the tap
                // only warns instead of trying to navigate.
                if (snapDetailIvNav.isSelected()) {
                    if (mApp.getContentView() != null) {
                        TSnackbar.make(mApp.getContentView(), "无地块边界或照片，无法设置目的地！", 0,
                                0).setMinHeight(0, DensityUtil.dip2px(mContext, 50))
                                .setPromptThemBackground(Prompt.WARNING).show();
                    } else {
                        ToastUtil.showMsgInCenterShort(mContext, "无地块边界或照片，无法设置目的地！");
                    }
                } else navToGallery();
                break;
            case R.id.del_photo_real://删除
                // Delete, save and cancel act on whichever of the supervision or photo fragments
                // is the current tab, as tracked by isShowSupervisionFG.
                if (isShowSupervisionFG) {
                    if (detailSupervisionFragment != null) {
                        detailSupervisionFragment.onDelPhotoClick();
                    }
                } else {
                    if (photoFragment != null) {
                        photoFragment.onDelPhotoClick();
                    }
                }
                break;
            case R.id.save_photo_real://保存
                if (isShowSupervisionFG) {
                    if (detailSupervisionFragment != null) {
                        detailSupervisionFragment.onSavePhotoClick();
                    }
                } else {
                    if (photoFragment != null) {
                        photoFragment.onSavePhotoClick();
                    }
                }

                break;
            case R.id.back_photo_real://取消
                if (isShowSupervisionFG) {
                    if (detailSupervisionFragment != null) {
                        detailSupervisionFragment.onBackPhotoClick();
                        // Cancelling playback also removes the video position marker from the map.
                        if (playingVideoMaker != null) {
                            m_vdsPolygon.remove(playingVideoMaker);
                            playingVideoMaker = null;
                        }
                    }
                } else {
                    if (photoFragment != null) {
                        photoFragment.onBackPhotoClick();
                        if (playingVideoMaker != null) {
                            m_vdsPolygon.remove(playingVideoMaker);
                            playingVideoMaker = null;
                        }
                    }
                }
                break;
            // The three approve buttons differ only in the action code passed on: 1 end, 2 next, 3
            // back.
            case R.id.bottom_approve_end://结束
                showApproveTips(1);
                break;
            case R.id.bottom_approve_next://下一环节、流转
                showApproveTips(2);
                break;
            case R.id.bottom_approve_back://驳回
                showApproveTips(3);
                break;
        }
    }

    /**
     * After the content height changes, the same offsets are reapplied and the sheet is re-snapped
     * to its current state so it fits the new height.
     */
    @Override
    public void onContentLayoutHeightChange(int h) {
        super.onContentLayoutHeightChange(h);

        if (scrollLayout != null) {
            scrollLayout.setMaxOffset(maxOffset);
            scrollLayout.setExitOffset(exitOffset);

            invalidateScrollLayout(scrollLayout.getCurrentStatus());
            refreshWidgetLoc(scrollLayout.getCurrentStatus());
        }
    }

    /**
     * The nav button is marked selected when there is no destination: the shape gives no points
     * and no photo has both a non-zero latitude and longitude.
     */
    public void refreshNavIcon() {
        boolean hasLocation = true;

        ArrayList<GeoPoint> geoPointList = MapUtil.getGeoPointList(gallery.getShape());
        if (geoPointList == null) {
            hasLocation = false;
            for (Media media : medias) {
                if (media.getType() == Media.TYPE_PHOTO) {
                    if (media.getLat() != 0 && media.getLon() != 0) {
                        hasLocation = true;
                        break;
                    }
                }
            }
        }

        if (hasLocation) {
            snapDetailIvNav.setSelected(false);
        } else {
            snapDetailIvNav.setSelected(true);
        }
    }

    /**
     * A lighter teardown than destroyLayout. It drops the panel, the map content and the media
     * list but keeps the item data, the fragments and the approval state.
     */
    @Override
    public void removeLayout() {
        super.removeLayout();

        isFirst = true;
        if (null != snapDetailLayout) {
            mUiContainer.removeView(snapDetailLayout);
            snapDetailLayout = null;

            m_vdsPolygon.clear();
            arrowMarkers.clear();
            playingVideoMaker = null;
            medias.clear();
        }

        if (cloudResultReciver != null) {
            mContext.unregisterReceiver(cloudResultReciver);
            cloudResultReciver = null;
        }
    }

    /**
     * Sets the cloud button icon from the stored query: a results icon if any service is in state
     * 1, a background-analysis icon when all are in state 3 (also when there are none), and an
     * in-progress icon otherwise. If the lookup fails the icon is left unchanged.
     */
    public void resetCloudIcon() {
        CloudServiceRoot queryRecord = new CloudServiceRoot();
        queryRecord.setRequestId(info.get("f_requestid"));
        if (CloudDbManager.getInstance(mContext).getRootCloudQueryFromDbByRequestId(queryRecord, strErr)) {
            List<String> resultName = new ArrayList<>();
            List<String> nameOftags = new ArrayList<>();
            for (BaseCloudService cls : queryRecord.getCloudServices()) {
                if (cls.state == 1) {
                    resultName.add(cls.tag);

                } else if (cls.state == 3) {
                    nameOftags.add(cls.tag);
                }
            }
            if (resultName.size() > 0) {
                snapDetailIvCloud.setImageResource(R.drawable.new_cloud_result_icon_translucent);
            } else if (nameOftags.size() == queryRecord.getCloudServices().size()) {
                snapDetailIvCloud.setImageResource(R.drawable.new_cloud_icon_background_analysis);
            } else {
                snapDetailIvCloud.setImageResource(R.drawable.new_cloud_ing_icon_translucent);
            }
        }
    }

    /**
     * Selecting a media id restyles its marker as selected and centers the map on it; an empty id
     * restores every marker to its normal style. The playing marker and the view cone are always
     * cleared first, and markers other than the match keep whatever style they had.
     */
    public void setArrowMSEL(String id) {
        if (playingVideoMaker != null) {
            m_vdsPolygon.remove(playingVideoMaker);
            playingVideoMaker = null;
        }
        if (playingPolygon != null) {//移除地图视角锥体
            m_vdsPolygon.remove(playingPolygon);
            playingPolygon = null;
        }

        for (String key : arrowMarkers.keySet()) {
            if (key.equals(id)) {
                for (Media media : medias) {
                    if (media.getId().equals(key)) {
                        MapPos mapPos = null;
                        if (media.getType() == Media.TYPE_PHOTO) {
                            arrowMarkers.get(key).setStyle(getSelMSB().buildStyle());
                            arrowMarkers.get(key).setVisible(true);
                            mapPos = new MapPos(media.getLon(), media.getLat());
                        } else if (media.getType() == Media.TYPE_VIDEO) {
                            arrowMarkers.get(key).setStyle(getSelMSB().buildStyle());
                            arrowMarkers.get(key).setVisible(true);
                            // A ground video is centered on its first recorded track position, if
                            // there is one.
                            if (media.getVideoLocation().itemsList != null
                                    && media.getVideoLocation().itemsList.size() > 0) {
                                mapPos = new MapPos(media.getVideoLocation().itemsList.get(0).x,
                                        media.getVideoLocation().itemsList.get(0).y);
                            }
                        } else if (media.getType() == Media.TYPE_2DFLY) {
                            arrowMarkers.get(key).setStyle(getPlaneMSB(R.drawable.icon_photopoint_sel).buildStyle());
                            arrowMarkers.get(key).setVisible(true);
                            if (media.getLon() != 0 && media.getLat() != 0) {
                                mapPos = new MapPos(media.getLon(), media.getLat());
                            }
                            //绘制地图视角（锥体）
                            double direction = Double.valueOf(media.getAzimuth()) >= 0 ? Double.valueOf(media.getAzimuth()) : 360 + Double.valueOf(media.getAzimuth());
                            MapPosVectorVector geoPointList = new MapPosVectorVector();
                            PolygonStyleBuilder polygonStyleBuilder = new PolygonStyleBuilder();
                            polygonStyleBuilder.setColor(new Color(0x33ff0000));
                            LineStyleBuilder lineStyleBuilder = new LineStyleBuilder();
                            lineStyleBuilder.setColor(new Color(0xff0000ff));
                            lineStyleBuilder.setWidth(2);
                            polygonStyleBuilder.setLineStyle(lineStyleBuilder.buildStyle());
                            // The view cone is computed from the photo's altitude, its direction
                            // and its yuntai value, and is added only when a polygon comes back.
                            playingPolygon = PhotoRangeCalculate.getPhotoRangePolygon(mContext, m_proj, media.getAltitude(),
                                    direction, media.getYuntai(), 77, media.getLon(), media.getLat(),
                                    polygonStyleBuilder.buildStyle());
                            if (playingPolygon != null) {
                                m_vdsPolygon.add(playingPolygon);
                            }

                        } else if (media.getType() == Media.TYPE_PLANE_VEDIO) {
                            arrowMarkers.get(key).setStyle(getPlaneMSB(R.drawable.icon_photopoint_sel).buildStyle());
                            arrowMarkers.get(key).setVisible(true);
                            if (media.getVideoLocation() != null
                                    && media.getVideoLocation().itemsList != null
                                    && media.getVideoLocation().itemsList.size() > 0) {
                                mapPos = new MapPos(media.getVideoLocation().itemsList.get(0).x,
                                        media.getVideoLocation().itemsList.get(0).y);
                            }
                        }

                        if (mapPos != null) {
                            moveToCenter(PubDef.MapPos84ToGeoPoint(mapPos));
                        }
                        // Ids are unique in the marker table, so the search stops at the first
                        // media with this id.
                        break;
                    }
                }
            } else if (id.equals("")) {
                for (Media media : medias) {
                    if (media.getId().equals(key)) {
                        if (media.getType() == Media.TYPE_2DFLY || media.getType() == Media.TYPE_PLANE_VEDIO) {
                            arrowMarkers.get(key).setStyle(getPlaneMSB(R.drawable.icon_photopoint_normal).buildStyle());
                        } else {
                            arrowMarkers.get(key).setStyle(getNomalMSB().buildStyle());
                        }
                    }
                }
                arrowMarkers.get(key).setVisible(true);
            }
        }
    }

    /**
     * Shows or hides the delete and save buttons independently. Null checks allow calls before the
     * panel is inflated.
     */
    public void setBottomActionVisiable(boolean delVisible, boolean savaVisible) {
        if (delPhotoReal != null) {
            delPhotoReal.setVisibility(delVisible ? View.VISIBLE : View.GONE);
        }
        if (savePhotoReal != null) {
            savePhotoReal.setVisibility(savaVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Also records the choice in showBottomAction, so the scroll listener can restore the layout
     * after the sheet leaves EXIT.
     */
    public void setSnapSaveBtVisiable(boolean isGone) {
        showBottomAction = !isGone;
        bottomActionLayout.setVisibility(isGone ? View.GONE : View.VISIBLE);
    }

    /**
     * While the keyboard is up, the sheet is closed and locked and the approve bar is hidden so
     * nothing covers the input. When it closes, dragging is re-enabled and, unless the sheet is in
     * EXIT, the bar returns for the approve and supervision tabs and stays off for the base-info
     * tabs.
     */
    @Override
    public void showBaord(boolean show) {
        if (scrollLayout != null && scrollLayout.getVisibility() == View.VISIBLE) {
            if (show) {
                scrollLayout.setToClosed();
                scrollLayout.setEnable(false);
                if (bottomAction.getVisibility() == View.VISIBLE)
                    bottomAction.setVisibility(View.GONE);
            } else {
                scrollLayout.setEnable(true);

                if (scrollLayout.getCurrentStatus() == ScrollLayout.Status.EXIT) {
                    return;
                }
                if ((approveDetail != null && isShowApproveFG) || (supervisionDetail != null && isShowSupervisionFG)) {
                    bottomAction.setVisibility(View.VISIBLE);
                } else if ((situationFragment != null && isShowSituatFG) || (jbxxFragment != null && isShowJbxxFG)) {
                    bottomAction.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Builds the panel for the data set by the overloads. It registers the cloud result receiver
     * once, adds the layout, derives the approval level and recreates all six fragments, so it
     * must not run before approveItemBean, gallery and mCheckTaskBean are set.
     */
    @Override
    public void showLayout() {
        super.showLayout();

        if (null == cloudResultReciver) {
            cloudResultReciver = new CloudResultReciver();
            mContext.registerReceiver(cloudResultReciver, new IntentFilter("new.cloud.result"));
        }

        addLayout();
        //获取用户组
        String roleids = (String) SharedPrefrencesUtil.getData(mContext, "user",
                "roleids", "");

        if (!TextUtils.isEmpty(roleids)) {
            // The first matching role id wins. When neither is present the previous level is kept,
            // which is 0 after destroyLayout.
            if (roleids.contains("10032")) {
                userApproveLevel = 1;
            } else if (roleids.contains("10035")) {
                userApproveLevel = 2;
            }
        }
        jbxxFragment = new CheckBaseInfoFragment(gallery.getJbxx());
        situationFragment = new CheckBaseInfoFragment(gallery.getWyxx());
        List<EnumDomain> childrensByPid = EnumDataManager.getInstance()
                .getChildEnumDomains(100028, 28023);
        if (CollectionUtil.isNotEmpty(childrensByPid)) {
            for (ApproveBaseFieldBean f : gallery.getTbInfo()) {
                if (f.getName().equalsIgnoreCase("f_yswflx")) {
                    String f_code = f.getValue();
                    for (EnumDomain ed : childrensByPid) {
                        if (ed.f_name.equalsIgnoreCase(f_code)) {
                            break;
                        }
                    }

                    break;
                }
            }
        }
        detailCheckFragment = new TubanDetailCheckFragment(approveItemBean, recordBeans,
                mPermissionBean, mUiMgr);
        detailCheckFragment.setOnKeyBoardLister(this);
        detailSupervisionFragment = new TubanDetailSupervisionFragment(mApp, mCheckTaskBean, approveItemBean, supervisionRecordBeans, mPermissionBean, scrollLayout, medias, mUiMgr);
        detailSupervisionFragment.setOnKeyBoardLister(this);

        // The approve tab's visibility is changed only for task args 2, where it also needs a
        // permission bean granting permission; other args keep the layout's setting.
        if (mCheckTaskBean.getArgs() == 2) {
            if (mPermissionBean != null && mPermissionBean.isHasPermission()) {
                //权限校验
                approveDetail.setVisibility(View.VISIBLE);
            } else {
                approveDetail.setVisibility(View.GONE);
            }
        }


        // The supervision tab needs both a status of 10 or more and task args 6.
        if (approveItemBean.f_status < 10 || mCheckTaskBean.getArgs() != 6) {
            supervisionDetail.setVisibility(View.GONE);
        } else {
            supervisionDetail.setVisibility(View.VISIBLE);
        }
        photoFragment = new CheckOnlinePhotoFragment(mApp, scrollLayout, medias);
        situationFragment.setOnKeyBoardLister(this);
        jbxxFragment.setOnKeyBoardLister(this);
        cloudServicesTabFragment = new CloudServicesTabFragment(
                mContext, scrollLayout, info.get("f_requestid"));
        // All six fragments go into the same frame in one transaction, with only the supervision
        // one hidden there. showWyJbxxFG right after hides the others, so base info is the first
        // visible tab.
        supportFragmentManager.beginTransaction()
                .add(R.id.frame, detailCheckFragment)
                .add(R.id.frame, photoFragment)
                .add(R.id.frame, situationFragment)
                .add(R.id.frame, jbxxFragment)
                .add(R.id.frame, cloudServicesTabFragment)
                .add(R.id.frame, detailSupervisionFragment).hide(detailSupervisionFragment)
                .commitAllowingStateLoss();

        showWyJbxxFG();

        ((MainActivity) mContext).hideSobotBtn();
    }

    /**
     * mCheckTaskBean must be set before delegating, because initUI and showLayout() read it. The
     * other overload leaves it as it was.
     */
    public void showLayout(CheckTaskBean mCheckTaskBean, CheckedItemBean approveItemBean, ApproveBaseInfoBean gallery,
                           List<Media> medias,
                           List<ApproveRecordBean> recordBeans,
                           List<ApproveRecordBean> supervisionRecordBeans,
                           List<ApproveResultBean> resultBeans,
                           CheckApprovePermissionBean permissionBean, int roleId) {
        this.mCheckTaskBean = mCheckTaskBean;
        showLayout(approveItemBean, gallery, medias, recordBeans,
                supervisionRecordBeans, resultBeans, permissionBean, roleId);
    }

    /**
     * The lists are copied into owned lists, so later changes to the caller's lists are not seen.
     * Then the info map is filled, the UI built, the map drawn, both icons refreshed and the view
     * positioned, in that order, because each step reads what the one before prepared.
     */
    public void showLayout(CheckedItemBean approveItemBean, ApproveBaseInfoBean gallery,
                           List<Media> medias,
                           List<ApproveRecordBean> recordBeans,
                           List<ApproveRecordBean> supervisionRecordBeans,
                           List<ApproveResultBean> resultBeans,
                           CheckApprovePermissionBean permissionBean, int roleId) {
        this.approveItemBean = approveItemBean;
        this.tbId = approveItemBean.f_id;
        this.gallery = gallery;
        this.medias.clear();
        this.medias.addAll(medias);
        this.recordBeans.clear();
        this.recordBeans.addAll(recordBeans);

        this.supervisionRecordBeans.clear();
        this.supervisionRecordBeans.addAll(supervisionRecordBeans);

        this.resultBeans.clear();
        this.resultBeans.addAll(resultBeans);

        mPermissionBean = permissionBean;
        mUserRole = roleId;

        for (ApproveBaseFieldBean bean : gallery.getTbInfo()) {
            if (bean.getName().equals("f_shape1")) {
                // f_shape1 is stored after getStringDisposeOf4490, so every reader gets the
                // processed text.
                info.put("f_shape1", StringUtil.getStringDisposeOf4490(bean.getValue()));
            }
            if (bean.getName().equals("f_shape2")) {
                info.put("f_shape2", bean.getValue());
            }
            if (bean.getName().equals("f_id")) {
                info.put("f_id", bean.getValue());

                String requestId = (String) SharedPrefrencesUtil.
                        getData(mContext, "fId2fRequestId",
                                bean.getValue(), "");
                info.put("f_requestid", requestId);
                Log.d("fId2fRequestId", "f_requestid   " + info.get("f_requestid") + "f_id  " + bean.getValue());
            }
        }

        showLayout();
        showLayerData();
        refreshNavIcon();
        resetCloudIcon();

        //定位
        if (!focusAndZoomToGalleryShapeOrMedia(gallery)) {
            locate(false);
        }

    }

    /**
     * Brings the panel back after another screen was popped and reapplies the sheet offsets and
     * widget margins.
     */
    @Override
    public void showLayoutFromStack() {
        addLayout();

        if (scrollLayout != null) {
            scrollLayout.setMaxOffset(maxOffset);
            scrollLayout.setExitOffset(exitOffset);

            invalidateScrollLayout(scrollLayout.getCurrentStatus());
            refreshWidgetLoc(scrollLayout.getCurrentStatus());
        }

        ((MainActivity) mContext).hideSobotBtn();
    }

    /**
     * Adds or replaces the marker for one media item. Photos are placed at their position, aerial
     * photos only when they have an azimuth text, and videos at their first track point. Any
     * earlier marker for the same id is removed first.
     */
    public void showMediaLayer(Media media) {
        if (arrowMarkers != null && arrowMarkers.containsKey(media.getId())) {
            m_vdsPolygon.remove(arrowMarkers.get(media.getId()));
            arrowMarkers.remove(media.getId());
        }

        MapPos mapPos0 = null;
        Marker marker = null;
        if (media.getType() == Media.TYPE_PHOTO) {
            if (mApp.is_gcj02) {
                // The GCJ-02 helper takes latitude before longitude, while MapPos takes x =
                // longitude first.
                mapPos0 = GCJ02Util.gps84ToGcj02(media.getLat(), media.getLon());
            } else {
                mapPos0 = new MapPos(media.getLon(), media.getLat());
            }

            marker = new Marker(PubDef.getPosOnMapFrom84(m_proj, mapPos0), getNomalMSB().buildStyle());
            // The rotation is 360 minus the azimuth, wrapped: 90 gives 270, and 0 gives 360 % 360
            // = 0. A missing or invalid azimuth counts as 0.
            marker.setRotation((360 - StringUtil.getFloat(media.getAzimuth(), 0)) % 360);
        }

        VideoLocation videoLocation = null;
        if (media.getType() == Media.TYPE_2DFLY) {
            //航拍照片方位角为空就不定位
            if (!TextUtils.isEmpty(media.getAzimuth()) && !"null".equals(media.getAzimuth())) {
                if (mApp.is_gcj02) {
                    mapPos0 = GCJ02Util.gps84ToGcj02(media.getLat(), media.getLon());
                } else {
                    mapPos0 = new MapPos(media.getLon(), media.getLat());
                }

                marker = new Marker(PubDef.getPosOnMapFrom84(m_proj, mapPos0),
                        getPlaneMSB(R.drawable.icon_photopoint_normal).buildStyle());
                marker.setRotation((360 - StringUtil.getFloat(media.getAzimuth(), 0)) % 360);
            }
        } else if (media.getType() == Media.TYPE_VIDEO || media.getType() == Media.TYPE_PLANE_VEDIO) {
            try {
                // Parses the video track from JSON, accepting "starttime" or "startime" and x/y or
                // lon/lat. altitude and yuntai are optional. Each item keeps its position index
                // and angle.
                JSONObject jobTmp = new JSONObject(media.getVideorecord());
                videoLocation = new VideoLocation();
                if (jobTmp.has("starttime")) {
                    videoLocation.starttime = jobTmp.getDouble("starttime");
                } else {
                    videoLocation.starttime = jobTmp.getDouble("startime");
                }
                videoLocation.endtime = jobTmp.getDouble("endtime");
                videoLocation.timeinterval = jobTmp.getInt("timeinterval");
                JSONArray jsonlocations = jobTmp.getJSONArray("items");
                videoLocation.itemsList = new ArrayList<>();
                for (int i = 0; i < jsonlocations.length(); i++) {
                    JSONObject loc = (JSONObject) jsonlocations.get(i);
                    VideoLocation.Item item = videoLocation.new Item();
                    item.position = loc.getInt("position");
                    if (loc.has("x")) {
                        item.x = loc.getDouble("x");
                    } else {
                        item.x = loc.getDouble("lon");
                    }
                    if (loc.has("y")) {
                        item.y = loc.getDouble("y");
                    } else {
                        item.y = loc.getDouble("lat");
                    }
                    item.angel = loc.getDouble("angel");
                    if (loc.has("altitude"))
                        item.altitude = loc.getDouble("altitude");
                    if (loc.has("yuntai"))
                        item.yuntai = loc.getDouble("yuntai");
                    videoLocation.itemsList.add(item);
                }
                // The parsed track is stored on the media so the selection methods can read
                // positions later without parsing again.
                media.setVideoLocation(videoLocation);
            } catch (JSONException e) {
                e.printStackTrace();
                videoLocation = null;
            }

            if (null != videoLocation && videoLocation.itemsList != null
                    && videoLocation.itemsList.size() > 0) {
                if (mApp.is_gcj02) {
                    mapPos0 = GCJ02Util.gps84ToGcj02(videoLocation.itemsList.get(0).y, videoLocation.itemsList.get(0).x);
                } else {
                    mapPos0 = new MapPos(videoLocation.itemsList.get(0).x,
                            videoLocation.itemsList.get(0).y);
                }

                if (media.getType() == Media.TYPE_PLANE_VEDIO) {
                    marker = new Marker(PubDef.getPosOnMapFrom84(m_proj, mapPos0),
                            getPlaneMSB(R.drawable.icon_photopoint_normal).buildStyle());
                } else {
                    marker = new Marker(PubDef.getPosOnMapFrom84(m_proj, mapPos0), getNomalMSB().buildStyle());
                }
                marker.setRotation((float) (360 - videoLocation.itemsList.get(0).angel) % 360);
            }
        }

        // Only media that produced a marker are recorded, so later lookups in the marker table
        // find nothing for unplaced media.
        if (marker != null) {
            m_vdsPolygon.add(marker);
            arrowMarkers.put(media.getId(), marker);
        }
    }

    /**
     * An empty parent shape returns before clearing, so existing map content stays. Otherwise the
     * data source is cleared and the parent boundary is drawn with a 2px dashed outline (6 on, 2
     * off) whose style replaces the colors passed to getPolygonFromWkt.
     */
    public void showParentTuBan(String parentShape) {
        if (TextUtils.isEmpty(parentShape)) return;
        m_vdsPolygon.clear();

        PolygonStyleBuilder polygonStyleBuilder = new PolygonStyleBuilder();
        LineStyleBuilder lineStyleBuilder = new LineStyleBuilder();
        FloatVector f = new FloatVector();
        f.add((float) 6.0);
        f.add((float) 2.0);
        lineStyleBuilder.setWidth(2);
        lineStyleBuilder.setColor(new com.garralin.mobile.graphics.Color(0xffff0000));
        lineStyleBuilder.setDasharray(f);
        polygonStyleBuilder.setLineStyle(lineStyleBuilder.buildStyle());
        com.garralin.mobile.graphics.Color color = new com.garralin.mobile.graphics.Color(0x00ff00ff);//填充颜色
        polygonStyleBuilder.setColor(color);

        List<Polygon> bounStylePolygons = MapUtil.getPolygonFromWkt(parentShape, 0x2f86fa, 0x7cfc00);
        for (Polygon bounStylePolygon : bounStylePolygons) {
            bounStylePolygon.setStyle(polygonStyleBuilder.buildStyle());
            m_vdsPolygon.add(bounStylePolygon);
        }
    }

    /**
     * Follows video playback. It hides all arrow markers, clears the previous playing marker and
     * view cone, and draws a selected marker at the given track index. Only the first media with
     * the id is handled, and an index past the end of the track draws nothing.
     */
    public void updateVideoMSEL(String id, int position) {
        for (Media media : medias) {
            if (!id.equals(media.getId())) {
                continue;
            }

            for (String key : arrowMarkers.keySet()) {
                arrowMarkers.get(key).setVisible(false);
            }
            if (playingVideoMaker != null) {
                m_vdsPolygon.remove(playingVideoMaker);
                playingVideoMaker = null;
            }
            if (playingPolygon != null) {//移除地图视角锥体
                m_vdsPolygon.remove(playingPolygon);
                playingPolygon = null;
            }
            if (media.getVideoLocation() != null
                    && media.getVideoLocation().itemsList != null
                    && media.getVideoLocation().itemsList.size() > 0
                    && position < media.getVideoLocation().itemsList.size()) {
                MapPos mapPos = null;
                if (mApp.is_gcj02) {
                    mapPos = GCJ02Util.gps84ToGcj02(media.getVideoLocation().itemsList.get(position).y,
                            media.getVideoLocation().itemsList.get(position).x);
                } else {
                    mapPos = new MapPos(media.getVideoLocation().itemsList.get(position).x,
                            media.getVideoLocation().itemsList.get(position).y);
                }

                // Aerial videos also get a view cone from the frame's altitude, angle and yuntai
                // values, plus the selected plane icon; ground videos get the selected arrow.
                if (media.getType() == Media.TYPE_PLANE_VEDIO) {
                    //绘制地图视角（锥体）
                    double direction = media.getVideoLocation().itemsList.get(position).angel >= 0 ? media.getVideoLocation().itemsList.get(position).angel : (360 + media.getVideoLocation().itemsList.get(position).angel);
                    MapPosVectorVector geoPointList = new MapPosVectorVector();
                    PolygonStyleBuilder polygonStyleBuilder = new PolygonStyleBuilder();
                    polygonStyleBuilder.setColor(new Color(0x33ff0000));
                    LineStyleBuilder lineStyleBuilder = new LineStyleBuilder();
                    lineStyleBuilder.setColor(new Color(0xff0000ff));
                    lineStyleBuilder.setWidth(2);
                    polygonStyleBuilder.setLineStyle(lineStyleBuilder.buildStyle());

                    playingPolygon = PhotoRangeCalculate.getPhotoRangePolygon(mContext, m_proj,
                            media.getVideoLocation().itemsList.get(position).altitude,
                            direction,
                            media.getVideoLocation().itemsList.get(position).yuntai,
                            77,
                            media.getVideoLocation().itemsList.get(position).x,
                            media.getVideoLocation().itemsList.get(position).y,
                            polygonStyleBuilder.buildStyle());

                    m_vdsPolygon.add(playingPolygon);

                    playingVideoMaker = new Marker(PubDef.getPosOnMapFrom84(m_proj, mapPos),
                            getPlaneMSB(R.drawable.icon_photopoint_sel).buildStyle());
                } else {
                    playingVideoMaker = new Marker(PubDef.getPosOnMapFrom84(m_proj, mapPos), getSelMSB().buildStyle());
                }
                // The marker is rotated by 360 minus the frame's angle, wrapped to 0–360, as for
                // the static markers.
                playingVideoMaker.setRotation((float) (360 - media.getVideoLocation().itemsList.get(position).angel) % 360);
                m_vdsPolygon.add(playingVideoMaker);
            }
            break;
        }
    }

    /**
     * Registered in showLayout for the "new.cloud.result" action and unregistered in both teardown
     * paths. It ignores null intents and reads the "ids" string list extra.
     */
    class CloudResultReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            ArrayList<String> stringArrayListExtra = intent.getStringArrayListExtra("ids");
            CollectionUtil.isEmpty(stringArrayListExtra);
        }
    }

}
