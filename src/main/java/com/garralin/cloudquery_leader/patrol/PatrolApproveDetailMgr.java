/*
 * Shows one patrol item awaiting approval: a draggable bottom panel with four tabs (base info,
 * situation info, media, approval handling) sits over a map layer. The layer holds the item's
 * boundary polygon and one marker per photo or video. Data enters through showLayout(tbId,
 * gallery, medias, records, results, state), which copies it into the manager's own lists, builds
 * the view and fragments, draws the layer and zooms to the boundary or photos. Three things
 * together decide whether the approval and photo button bars show: the selected tab, the panel's
 * scroll state and the keyboard callback. Approval actions call the server on a worker thread,
 * report back on the UI thread, then refresh the list screen and close this one through
 * backBtnClick and destroyLayout.
 */
package com.garralin.cloudquery_leader.patrol;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.UIManager;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.GeoBound;
import com.garralin.cloudquery_leader.app.PhotoRangeCalculate;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.configtask.db.EnumDataManager;
import com.garralin.cloudquery_leader.configtask.db.bean.ApproveRecordBean;
import com.garralin.cloudquery_leader.configtask.db.enumtb.EnumDomain;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.entity.GridManagerBean;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.location.LocUtil;
import com.garralin.cloudquery_leader.location.MyLocationOverlay;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.patrol.bean.ApproveBaseFieldBean;
import com.garralin.cloudquery_leader.patrol.bean.ApproveBaseInfoBean;
import com.garralin.cloudquery_leader.patrol.bean.ApproveResultBean;
import com.garralin.cloudquery_leader.patrol.fragment.ApproveBaseInfoFragment;
import com.garralin.cloudquery_leader.patrol.fragment.ApproveHandleInfoFragment;
import com.garralin.cloudquery_leader.patrol.fragment.OnlinePhotoFragment;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.GpsUtils;
import com.garralin.cloudquery_leader.util.MapUtil;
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
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.WKTReader;

import garralin.tdtlibrary.util.GeoPoint;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatrolApproveDetailMgr extends BaseUIMgr implements View.OnClickListener,
        BaseFragment.OnKeyBoardLister {
    private LinearLayout approveDetail;
    ApproveHandleInfoFragment approveFragment;
    /**
     * Approval state handed in by the caller. showLayout shows the end button at start only when
     * it equals 2, and passes it to the approval fragment. destroyLayout resets it to 0.
     */
    private int approveState;
    private LinearLayout backPhotoReal;
    private ImageView backSnapDetail;
    private LinearLayout bottomAction;
    private LinearLayout bottomActionLayout;
    private LinearLayout bottom_approve_back;
    private LinearLayout bottom_approve_end;
    private LinearLayout bottom_approve_next;
    private LinearLayout delPhotoReal;
    /**
     * Panel offset in pixels for the EXIT state, 104 dp (312 px at density 3). It is reapplied
     * whenever the content height changes or the screen comes back from the stack.
     */
    private int exitOffset;
    private OnInterceptFramLayout frame;
    private ApproveBaseInfoBean gallery;
    /**
     * Exactly one of these three flags is true after the approval, situation or base-info tab is
     * chosen, and all three are false on the media tab. showBaord reads them to decide whether the
     * approval bar returns when the keyboard closes.
     */
    private boolean isShowApproveFG;
    private boolean isShowJbxxFG;
    private boolean isShowSituatFG;
    private ImageView iv_satellite;
    private ApproveBaseInfoFragment jbxxFragment;
    /**
     * Map focus recorded right after the last locate that zoomed. locate compares the current
     * focus with it so a second tap does nothing while the user has not panned away.
     */
    private GeoPoint lastLoca;
    private GpsUtils.OnSatelliteListener mOnSatelliteListener;
    ProgressDialog mProgress;
    /**
     * Panel offset for the OPENED state: half the real screen height plus 54 dp. moveToCenter and
     * zoomToCenter also use it to work out how much of the map the panel covers.
     */
    private int maxOffset;
    private int minOffset;
    private MyLocationOverlay myLocationOverlay;
    private OnlinePhotoFragment photoFragment;
    private LinearLayout photoSnapDetail;
    /**
     * Footprint polygon for the selected 2D-fly photo or the current plane-video frame. Each path
     * that adds a new one removes the old one first, so at most one is on the map.
     */
    private Polygon playingPolygon;
    /**
     * Marker for the current frame of a playing video, added by updateVideoMSEL. It is removed
     * when another media is selected, when the photo viewer's back button is pressed, or on
     * teardown.
     */
    private Marker playingVideoMaker;
    private LinearLayout savePhotoReal;
    private ScrollLayout scrollLayout;
    private ApproveBaseInfoFragment situationFragment;
    private ImageView snapDetailIvCloud;
    private ImageView snapDetailIvFocus;
    private ImageView snapDetailIvLocate;
    private ImageView snapDetailIvNav;
    private ViewGroup snapDetailLayout;
    private RelativeLayout snapDetailWidgets;
    String tbId;
    private TextView tv_satellite;
    /**
     * 1 or 2 from the stored role codes, 0 when neither code is found. Level 1 lets "forward" go
     * straight to the end-confirm text, forces sjlx to 1 on submit and labels the record county
     * review. Level 2 labels it township review.
     */
    int userApproveLevel;
    private LinearLayout wyJbxxDetail;
    private LinearLayout wySnapDetail;
    /**
     * Whether the photo save/delete bar should come back once the panel leaves EXIT. It is set by
     * setSnapSaveBtVisiable and cleared by destroyLayout.
     */
    private boolean showBottomAction = false;
    /**
     * The single data source created in initLayer. It holds the boundary polygons, media markers,
     * the playing marker and the footprint polygon, so clearing it empties the whole layer.
     */
    private LocalVectorDataSource m_vdsPolygon = null;
    private VectorLayer m_layerPolygon = null;
    /**
     * Media id to its map marker. setArrowMSEL uses it to restyle or hide markers. showMediaLayer
     * uses it to remove a media's old marker before adding a new one, so a media never gets two.
     */
    private Hashtable<String, Marker> arrowMarkers = new Hashtable();
    /**
     * These three lists belong to the manager and are refilled with clear and addAll. The
     * fragments built in showLayout receive these same list objects.
     */
    private List<Media> medias = new ArrayList();
    private List<ApproveRecordBean> recordBeans = new ArrayList();
    private List<ApproveResultBean> resultBeans = new ArrayList();
    /**
     * Error buffer that the survey-logic calls in showApproveTips and submitApprove write into.
     * Its text is appended to the failure toasts.
     */
    StringBuffer strErr = new StringBuffer();
    private ScrollLayout.OnScrollChangedListener mOnScrollChangedListener = new ScrollLayout.OnScrollChangedListener() {
        public void onChildScroll(int top) {
        }

        // Runs when a drag or programmatic move settles. Map widgets hide only in CLOSED. In EXIT
        // both button bars hide. Otherwise the approval bar returns while the approval fragment is
        // visible, and the photo bar returns while the media tab shows and showBottomAction is
        // set. A visible base-info tab always ends with the approval bar hidden. It dereferences
        // approveFragment and jbxxFragment, so it depends on showLayout having created them.
        public void onScrollFinished(ScrollLayout.Status currentStatus) {
            if (currentStatus == ScrollLayout.Status.CLOSED) {
                if (PatrolApproveDetailMgr.this.snapDetailWidgets != null) {
                    PatrolApproveDetailMgr.this.snapDetailWidgets.setVisibility(View.GONE);
                }
            } else if (PatrolApproveDetailMgr.this.snapDetailWidgets != null) {
                PatrolApproveDetailMgr.this.snapDetailWidgets.setVisibility(View.VISIBLE);
            }
            if (currentStatus.equals(ScrollLayout.Status.EXIT)) {
                if (!(PatrolApproveDetailMgr.this.bottomAction == null || PatrolApproveDetailMgr.this.bottomAction.getVisibility() != View.VISIBLE)) {
                    PatrolApproveDetailMgr.this.bottomAction.setVisibility(View.GONE);
                }
                PatrolApproveDetailMgr.this.bottomActionLayout.setVisibility(View.GONE);
            } else {
                if (PatrolApproveDetailMgr.this.approveFragment.isVisible() && PatrolApproveDetailMgr.this.bottomAction.getVisibility() == View.GONE) {
                    PatrolApproveDetailMgr.this.bottomAction.setVisibility(View.VISIBLE);
                }
                // The photo bar comes back only when setSnapSaveBtVisiable last asked for it.
                // Returning from EXIT on its own does not show it.
                if (PatrolApproveDetailMgr.this.photoFragment != null && PatrolApproveDetailMgr.this.photoFragment.isVisible() && PatrolApproveDetailMgr.this.showBottomAction) {
                    PatrolApproveDetailMgr.this.bottomActionLayout.setVisibility(View.VISIBLE);
                }
            }
            PatrolApproveDetailMgr.this.refreshWidgetLoc(currentStatus);
            if (PatrolApproveDetailMgr.this.photoFragment != null) {
                PatrolApproveDetailMgr.this.photoFragment.onScrollChange();
            }
            if (PatrolApproveDetailMgr.this.jbxxFragment.isVisible()) {
                PatrolApproveDetailMgr.this.bottomAction.setVisibility(View.GONE);
            }
        }

        public void onScrollProgressChanged(float currentProgress) {
        }
    };
    /**
     * Field initialisers run after super(...), so this relies on the superclass constructor having
     * stored the context in mContext, and that context must be a MainActivity.
     */
    private FragmentManager supportFragmentManager = ((MainActivity) this.mContext).getSupportFragmentManager();
    private Projection m_proj;
    private GpsUtils mGpsUtils;

    /**
     * Caches the map projection and the shared GpsUtils instance. It also opens the enum database
     * under the app path, which showLayout queries for child enum domains.
     */
    public PatrolApproveDetailMgr(Context context, ViewGroup container, UIManager uiMgr) {
        super(context, container, uiMgr);
        m_proj = ((MainActivity) context).getProjection();
        mGpsUtils = GpsUtils.getInstance(mContext);
        EnumDataManager.init(mContext, PubDef.APP_PATH + File.separator + "EUMN.DB");
    }

    private void bindClick() {
        this.backSnapDetail.setOnClickListener(this);
        this.approveDetail.setOnClickListener(this);
        this.photoSnapDetail.setOnClickListener(this);
        this.wySnapDetail.setOnClickListener(this);
        this.wyJbxxDetail.setOnClickListener(this);
        this.snapDetailIvFocus.setOnClickListener(this);
        this.snapDetailIvLocate.setOnClickListener(this);
        this.snapDetailIvCloud.setOnClickListener(this);
        this.snapDetailIvNav.setOnClickListener(this);
        this.delPhotoReal.setOnClickListener(this);
        this.savePhotoReal.setOnClickListener(this);
        this.backPhotoReal.setOnClickListener(this);
        bottom_approve_end.setOnClickListener(this);
        bottom_approve_next.setOnClickListener(this);
        bottom_approve_back.setOnClickListener(this);
    }

    /**
     * Builds the point list for the focus button. Boundary points come from the WKT shape. Each
     * photo position is inserted just before the current last element, so the last boundary point
     * stays last. Photos are turned into E6 integers, e.g. latitude 30.123456 becomes 30123456. If
     * the shape yields no list, the photos alone form one. With neither, it returns false and the
     * map does not move.
     */
    private boolean focusAndZoomToGalleryShape(ApproveBaseInfoBean gallery) {
        ArrayList<GeoPoint> geoPoints = MapUtil.getGeoPointList(gallery.getShape());
        for (Media media : medias) {
            if (media.getType() == Media.TYPE_PHOTO) {
                GeoPoint bazhaoGeopoint = new GeoPoint((int) (media.getLat() * 1000000.0d), (int) (media.getLon() * 1000000.0d));
                if (geoPoints == null || geoPoints.size() == 0) {
                    if (geoPoints == null) {
                        geoPoints = new ArrayList();
                    }
                    geoPoints.add(bazhaoGeopoint);
                } else {
                    geoPoints.add(geoPoints.size() - 1, bazhaoGeopoint);
                }
            }
        }
        if (geoPoints == null) {
            return false;
        }
        zoomToBound(geoPoints);
        return true;
    }

    /**
     * Used when an item is first shown. It fits the boundary if it has points, otherwise only the
     * photo positions; videos and aerial media are not considered. It returns false when neither
     * gives a point, and the caller then falls back to a silent locate.
     */
    private boolean focusAndZoomToGalleryShapeOrMedia(ApproveBaseInfoBean bean) {
        if (bean == null) {
            return false;
        }
        ArrayList<GeoPoint> geoPoints = MapUtil.getGeoPointList(bean.getShape());
        if (CollectionUtil.isNotEmpty(geoPoints)) {
            zoomToBound(geoPoints);
            return true;
        }
        ArrayList<GeoPoint> geoPoints1 = new ArrayList<>();
        for (Media media : medias) {
            if (media.getType() == Media.TYPE_PHOTO) {
                geoPoints1.add(new GeoPoint((int) (media.getLat() * 1000000.0d), (int) (media.getLon() * 1000000.0d)));
            }
        }
        if (!CollectionUtil.isNotEmpty(geoPoints1)) {
            return false;
        }
        zoomToBound(geoPoints1);
        return true;
    }

    /**
     * Destination for navigation. With a boundary, it takes the GeoBound centre. When that is
     * missing, it takes the mean of the E6 coordinates: (30000000, 120000000) and (30000010,
     * 120000020) give 30.000005, 120.00001. Without a boundary, it takes the first photo's
     * coordinates. With no item, or no boundary and no photo, it returns the fresh GwPoint, which
     * navToGallery checks for a zero coordinate.
     */
    private PubDef.GwPoint getGalleryCenter() {
        PubDef.GwPoint centerPoint = new PubDef.GwPoint();
        if (this.gallery == null) {
            return centerPoint;
        }
        ArrayList<GeoPoint> geoPoints = MapUtil.getGeoPointList(this.gallery.getShape());
        if (geoPoints == null) {
            for (Media media : medias) {
                if (media.getType() == Media.TYPE_PHOTO) {
                    centerPoint.dLat = media.getLat();
                    centerPoint.dLon = media.getLon();
                    break;
                }
            }
        } else {
            GeoBound bound = new GeoBound(geoPoints);
            if (bound.mGeoCenter != null) {
                centerPoint = PubDef.GeoPointToGwPoint(bound.mGeoCenter);
            } else {
                double sumLat = 0.0d;
                double sumLon = 0.0d;
                for (int i = 0; i < geoPoints.size(); i++) {
                    sumLat += (double) geoPoints.get(i).getLatitudeE6();
                    sumLon += (double) geoPoints.get(i).getLongitudeE6();
                }
                // The mean is truncated to a whole E6 unit before being divided back into degrees,
                // so any fraction of a millionth of a degree is dropped.
                centerPoint.dLat = ((int) (sumLat / ((double) geoPoints.size()))) / 1000000.0d;
                centerPoint.dLon = ((int) (sumLon / ((double) geoPoints.size()))) / 1000000.0d;
            }
        }
        return centerPoint;
    }

    /**
     * Arrow style for photos and ground videos: 18 units, scaled with screen density. getSelMSB is
     * the same size with the selected bitmap. getPlaneMSB uses 26 units and takes the bitmap as an
     * argument, for aerial media.
     */
    private MarkerStyleBuilder getNomalMSB() {
        MarkerStyleBuilder msb = new MarkerStyleBuilder();
        msb.setBitmap(PubDef.resIdToGwBitmap(this.mContext, R.drawable.picture_arrow_0));
        msb.setScaleWithDPI(true);
        msb.setSize(18.0f);
        return msb;
    }

    private MarkerStyleBuilder getPlaneMSB(int resIdToNormal) {
        MarkerStyleBuilder msb = new MarkerStyleBuilder();
        msb.setBitmap(PubDef.resIdToGwBitmap(this.mContext, resIdToNormal));
        msb.setScaleWithDPI(true);
        msb.setSize(26.0f);
        return msb;
    }

    private MarkerStyleBuilder getSelMSB() {
        MarkerStyleBuilder msb = new MarkerStyleBuilder();
        msb.setBitmap(PubDef.resIdToGwBitmap(this.mContext, R.drawable.sel_picture_arrow_0));
        msb.setScaleWithDPI(true);
        msb.setSize(18.0f);
        return msb;
    }

    /**
     * Creates a new KD-tree indexed data source and a vector layer on it. Any earlier layer is
     * removed from the map first, so building the UI again never stacks layers. The click listener
     * returns false and leaves element clicks unhandled.
     */
    private void initLayer() {
        m_vdsPolygon = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPolygon);
        }
        m_layerPolygon = new VectorLayer(m_vdsPolygon);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        m_layerPolygon.setVisible(true);
        this.m_layerPolygon.setVectorElementEventListener(new VectorElementEventListener() {
            @Override
            public boolean onVectorElementClicked(VectorElementClickInfo vectorElementClickInfo) {
                return false;
            }
        });
    }

    /**
     * Inflates the panel layout only when none exists, then binds every view. Offsets at a real
     * height of 2000 px and density 3: maxOffset = 1000 + 162 = 1162 px, exitOffset = 312 px.
     * Clicks are bound and the layer is built last, so m_vdsPolygon exists before showLayerData
     * draws into it.
     */
    private void initUI() {
        if (snapDetailLayout == null) {
            snapDetailLayout = (ViewGroup) LayoutInflater.from(this.mContext).inflate(R.layout.layout_patrol_approve_detail, null);
        }
        this.backSnapDetail = (ImageView) this.snapDetailLayout.findViewById(R.id.back_snap_detail);
        this.scrollLayout = (ScrollLayout) this.snapDetailLayout.findViewById(R.id.scroll_layout);
        this.photoSnapDetail = (LinearLayout) this.snapDetailLayout.findViewById(R.id.photo_snap_detail);
        this.approveDetail = (LinearLayout) this.snapDetailLayout.findViewById(R.id.approve_snap_detail);
        this.wySnapDetail = (LinearLayout) this.snapDetailLayout.findViewById(R.id.wy_snap_detail);
        this.wyJbxxDetail = (LinearLayout) this.snapDetailLayout.findViewById(R.id.wy_jbxx_detail);
        this.frame = (OnInterceptFramLayout) this.snapDetailLayout.findViewById(R.id.frame);
        this.iv_satellite = (ImageView) this.snapDetailLayout.findViewById(R.id.activity_selfcamera_iv_satellite);
        this.tv_satellite = (TextView) this.snapDetailLayout.findViewById(R.id.activity_selfcamera_tv_satellite);
        if (this.mOnSatelliteListener == null) {
            this.mOnSatelliteListener = new GpsUtils.OnSatelliteListener() {
                public void onSatelliteChange() {
                    GpsUtils.refreshSatellite(PatrolApproveDetailMgr.this.iv_satellite, PatrolApproveDetailMgr.this.tv_satellite);
                }
            };
        }
        // The listener object is created once but registered on every initUI call. destroyLayout
        // and removeLayout unregister it.
        mGpsUtils.addOnSatelliteListener(mOnSatelliteListener);
        this.snapDetailWidgets = (RelativeLayout) this.snapDetailLayout.findViewById(R.id.snap_detail_widgets);
        this.snapDetailIvFocus = (ImageView) this.snapDetailLayout.findViewById(R.id.snap_detail_iv_focus);
        this.snapDetailIvLocate = (ImageView) this.snapDetailLayout.findViewById(R.id.snap_detail_iv_locate);
        this.snapDetailIvCloud = (ImageView) this.snapDetailLayout.findViewById(R.id.snap_detail_iv_cloud);
        this.snapDetailIvNav = (ImageView) this.snapDetailLayout.findViewById(R.id.snap_detail_iv_nav);
        this.bottomActionLayout = (LinearLayout) this.snapDetailLayout.findViewById(R.id.bottom_action_layout);
        this.delPhotoReal = (LinearLayout) this.snapDetailLayout.findViewById(R.id.del_photo_real);
        this.savePhotoReal = (LinearLayout) this.snapDetailLayout.findViewById(R.id.save_photo_real);
        this.backPhotoReal = (LinearLayout) this.snapDetailLayout.findViewById(R.id.back_photo_real);
        this.maxOffset = ((int) (((double) DensityUtil.getRealHeight(this.mContext)) * 0.5d)) + DensityUtil.dip2px(this.mContext, 54.0f);
        this.scrollLayout.setMaxOffset(this.maxOffset);
        this.exitOffset = DensityUtil.dip2px(this.mContext, 104.0f);
        this.scrollLayout.setExitOffset(this.exitOffset);
        this.scrollLayout.setIsSupportExit(true);
        this.scrollLayout.setAllowHorizontalScroll(false);
        this.scrollLayout.setOnScrollChangedListener(this.mOnScrollChangedListener);
        // The panel starts OPENED, and refreshWidgetLoc below places the map widgets for that
        // state.
        this.scrollLayout.setToOpen();
        this.bottomAction = (LinearLayout) this.snapDetailLayout.findViewById(R.id.bottom_action);
        this.bottom_approve_end = (LinearLayout) this.snapDetailLayout.findViewById(R.id.bottom_approve_end);
        this.bottom_approve_next = (LinearLayout) this.snapDetailLayout.findViewById(R.id.bottom_approve_next);
        this.bottom_approve_back = (LinearLayout) this.snapDetailLayout.findViewById(R.id.bottom_approve_back);
        refreshWidgetLoc(this.scrollLayout.getCurrentStatus());
        bindClick();
        initLayer();
    }

    /**
     * Launches an external navigation app through a URI. sp 1 builds a navi URI with "lat,lon";
     * any other value builds a route URI with dlat and dlon. First, the survey-logic call for the
     * chosen app gets ptEnd and must return true, and the URI uses ptEnd as it stands after that
     * call. On failure a toast and an error log are written and nothing is launched. A local
     * buffer is used here instead of the strErr field.
     */
    private void intoGuideMap(int sp, PubDef.GwPoint ptEnd) {
        StringBuffer strErr = new StringBuffer();
        Intent intent = new Intent();
        if (sp == 1) {
            if (this.mApp.getSurveyLogic().getBaiDu(ptEnd, strErr)) {
                StringBuilder sb = new StringBuilder();
                sb.append("baidumap://map/navi?location=");
                sb.append(ptEnd.dLat);
                sb.append(",");
                sb.append(ptEnd.dLon);
                intent.setData(Uri.parse(sb.toString()));
            } else {
                ToastUtil.showMsg(this.mContext, "导航失败" + strErr.toString());
                LogManager.saveErrLog(this.mContext, "百度导航失败" + strErr.toString());
                return;
            }
        } else {
            if (this.mApp.getSurveyLogic().getGaoDe(ptEnd, strErr)) {
                StringBuilder sb2 = new StringBuilder();
                sb2.append("androidamap://route?sourceApplication=softname&dlat=");
                sb2.append(ptEnd.dLat);
                sb2.append("&dlon=");
                sb2.append(ptEnd.dLon);
                sb2.append("&dname=目的地&dev=0&m=0&t=2&showType=1");
                intent.setData(Uri.parse(sb2.toString()));
            } else {
                ToastUtil.showMsg(this.mContext, "导航失败" + strErr.toString());
                LogManager.saveErrLog(this.mContext, "高德导航失败" + strErr.toString());
                return;
            }
        }
        this.mContext.startActivity(intent);
    }

    /**
     * Re-snaps the panel to the state it is already in, so freshly set max and exit offsets take
     * effect. Other states are left alone.
     */
    private void invalidateScrollLayout(ScrollLayout.Status currentStatus) {
        switch (currentStatus) {
            case OPENED:
                this.scrollLayout.setToOpen();
                return;
            case EXIT:
                this.scrollLayout.setToExit();
                return;
            case CLOSED:
                this.scrollLayout.setToClosed();
                return;
            default:
                return;
        }
    }

    /**
     * Centres the map on the device position at zoom 16. LocUtil reports a warning type: 3 means
     * no position, so it returns false; 1 means the position is not fresh, which gives a toast if
     * asked but still proceeds. A zoom happens when there is no lastLoca, or when the focus has
     * moved more than 10 E6 units (0.00001 degree) on either axis since lastLoca. Otherwise it
     * returns true without moving.
     */
    private boolean locate(boolean isShowToast) {
        if (this.myLocationOverlay == null) {
            this.myLocationOverlay = this.mApp.getMyLocationOverlay();
        }
        AtomicInteger type = new AtomicInteger();
        LocUtil.locate(this.myLocationOverlay, Common.IS_LOCATE_BY_CELL, this.mApp.getGaodeLocation(), 60000, this.mApp.getGaodedLocationTime(), 200, type);
        Log.i("setLocate", "locWarnType:" + type);
        if (type.get() == 3) {
            if (isShowToast) {
                ToastUtil.showMsg(this.mContext, "暂未定位到您的位置");
            }
            return false;
        } else {
            if (type.get() == 1 && isShowToast) {
                ToastUtil.showMsg(this.mContext, "未获取到最新位置，请在开阔处重新定位！");
            }
            MapPos focusMapPos = ((MainActivity) this.mContext).getMapView().getFocusPos();
            GeoPoint brfuGeoPoint = PubDef.getGeoPointFromPosOnMap(m_proj, focusMapPos);
            if (this.lastLoca != null) {
                if (Math.abs(this.lastLoca.getLongitudeE6() - brfuGeoPoint.getLongitudeE6()) > 10 || Math.abs(this.lastLoca.getLatitudeE6() - brfuGeoPoint.getLatitudeE6()) > 10) {
                    zoomToCenter(this.myLocationOverlay.getMyLocation(), 16.0f);
                } else {
                    return true;
                }
            } else {
                zoomToCenter(this.myLocationOverlay.getMyLocation(), 16.0f);
            }
            // The focus is read after the zoom, so lastLoca holds where this call left the map.
            // The next tap compares against it.
            MapPos focusMapPos2 = ((MainActivity) this.mContext).getMapView().getFocusPos();
            brfuGeoPoint = PubDef.getGeoPointFromPosOnMap(m_proj, focusMapPos2);
            this.lastLoca = brfuGeoPoint;
            return true;
        }
    }

    /**
     * Puts a WGS84 point, converted to GCJ-02 when the app uses that datum, above screen centre so
     * it clears the panel. The latitude shift works out to (bottomRight − maxView)/2. For example,
     * leftTop 30010000, bottomRight 29990000 and maxView 29996000 put the focus 3000 E6 units
     * south of the point. Longitude is kept. maxView is the screen bottom raised by maxOffset − 44
     * dp.
     */
    private void moveToCenter(GeoPoint geoPoint) {
        GeoPoint dmPoint;
        if (mApp.is_gcj02) {
            dmPoint = GCJ02Util.gps84ToGcj02Geo(geoPoint);
        } else {
            dmPoint = geoPoint;
        }
        MapPos leftTopBrfuPos = ((MainActivity) this.mContext).getMapView().screenToMap(new ScreenPos(0.0f, (float) DensityUtil.getStatusBarHeight(this.mContext)));
        MapPos bottomRightBrfuPos = ((MainActivity) this.mContext).getMapView().screenToMap(new ScreenPos((float) DensityUtil.getScreenWidth(this.mContext), (float) DensityUtil.getScreenHeight(this.mContext)));
        GeoPoint leftTopGeoPoint = PubDef.getGeoPointFromPosOnMap(m_proj, leftTopBrfuPos);
        GeoPoint bottomRightGeoPoint = PubDef.getGeoPointFromPosOnMap(m_proj, bottomRightBrfuPos);
        MapPos maxViewBrfuPos = ((MainActivity) this.mContext).getMapView().screenToMap(new ScreenPos((float) DensityUtil.getScreenWidth(this.mContext), (float) (DensityUtil.getScreenHeight(this.mContext) - (this.maxOffset - DensityUtil.dip2px(this.mContext, 44.0f)))));
        GeoPoint maxViewGeoPoint = PubDef.getGeoPointFromPosOnMap(m_proj, maxViewBrfuPos);
        // Shift the latitude so the point lands in the middle of the map area left visible above the panel
        int centerLat = (int) (dmPoint.getLatitudeE6()
                + (bottomRightGeoPoint.getLatitudeE6() - leftTopGeoPoint.getLatitudeE6()) * 1.0f / 2.0f
                - (maxViewGeoPoint.getLatitudeE6() - leftTopGeoPoint.getLatitudeE6()) * 1.0f / 2.0f);
        GeoPoint centerPoint = new GeoPoint(centerLat, dmPoint.getLongitudeE6());
        MapPos brfuGeoPoint = PubDef.getPosOnMapFromGeoPoint(m_proj, centerPoint);
        ((MainActivity) this.mContext).getMapView().setFocusPos(brfuGeoPoint, 0.5f);
    }

    /**
     * Checks run in order: online login, network, then a non-zero centre. Only when both
     * navigation apps are installed is the chooser dialog shown. With one installed it is launched
     * directly, the sp 1 app first. With none, a toast and an error log are written.
     */
    private void navToGallery() {
        if (!this.mApp.isOnlineLogin()) {
            ToastUtil.showMsg(this.mContext, "离线登录状态，不支持使用该功能!");
        } else if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(this.mContext, "当前网络连接不可用，请打开网络后再重试！");
        } else {
            PubDef.GwPoint centerPoint = getGalleryCenter();
            if (centerPoint.dLat == 0.0d || centerPoint.dLon == 0.0d) {
                ToastUtil.showMsg(this.mContext, "无地块边界或照片，无法设置目的地！");
            } else if (!MapUtil.isInstalled(this.mContext, "com.baidu.BaiduMap") || !MapUtil.isInstalled(this.mContext, "com.autonavi.minimap")) {
                // This branch is reached when at least one of the two packages is missing, so at
                // most one of the checks below can succeed.
                if (MapUtil.isInstalled(this.mContext, "com.baidu.BaiduMap")) {
                    intoGuideMap(1, centerPoint);
                } else if (MapUtil.isInstalled(this.mContext, "com.autonavi.minimap")) {
                    intoGuideMap(2, centerPoint);
                } else {
                    ToastUtil.showMsg(this.mContext, "没有安装百度地图或高德地图");
                    LogManager.saveErrLog(this.mContext, "没有安装百度地图或高德地图");
                }
            } else {
                showGuideDialog(centerPoint);
            }
        }
    }

    /**
     * Places the map widgets above the panel. OPENED sets a bottom margin of half the real height
     * plus 4 dp, EXIT sets 54 dp, and CLOSED or any other state keeps the previous margin. The
     * same params object is changed and set back so the layout is redone.
     */
    private void refreshWidgetLoc(ScrollLayout.Status status) {
        FrameLayout.LayoutParams frmLP = (FrameLayout.LayoutParams) this.snapDetailWidgets.getLayoutParams();
        switch (status) {
            case OPENED:
                frmLP.bottomMargin = ((int) (((double) DensityUtil.getRealHeight(this.mContext)) * 0.5d)) + DensityUtil.dip2px(this.mContext, 4.0f);
                break;
            case EXIT:
                frmLP.bottomMargin = DensityUtil.dip2px(this.mContext, 54.0f);
                break;
            default:
                break;
        }
        this.snapDetailWidgets.setLayoutParams(frmLP);
    }

    /**
     * Hides every fragment the activity's FragmentManager holds, not only the four tabs, then
     * shows the approval fragment. commitAllowingStateLoss lets this run even after the activity
     * state is saved. The approval bar shows only when the panel is not in EXIT.
     */
    private void showApproveFG() {
        FragmentTransaction ft = this.supportFragmentManager.beginTransaction();
        List<Fragment> list = this.supportFragmentManager.getFragments();
        for (Fragment fragment : list) {
            ft.hide(fragment);
        }
        ft.show(this.approveFragment).commitAllowingStateLoss();
        this.photoSnapDetail.setSelected(false);
        this.wySnapDetail.setSelected(false);
        this.wyJbxxDetail.setSelected(false);
        this.approveDetail.setSelected(true);
        this.isShowSituatFG = false;
        this.isShowJbxxFG = false;
        this.isShowApproveFG = true;
        if (this.scrollLayout != null && this.scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {
            this.bottomAction.setVisibility(View.VISIBLE);
        }
    }

    /**
     * b follows the bottom buttons: 1 end, 2 forward, 3 reject. End, and forward at level 1, go
     * straight to the confirm dialog with the end text. Otherwise a progress dialog shows while a
     * worker thread asks for the target user with b − 1 (1 for forward, 2 for reject). The confirm
     * text names that user's role and name when one is returned, or asks a plain forward or reject
     * question.
     */
    private void showApproveTips(final int b) {
        if (b != 1 && (this.userApproveLevel != 1 || b != 2)) {
            if (mProgress == null) {
                mProgress = ProgressDilogUtil.getProgressDialog(this.mContext);
            }
            mProgress.setTitle("处理中，请稍等");
            mProgress.show();
            ThreadUtil.runOnSubThreadC(new Runnable() {
                public void run() {
                    // Runs off the UI thread. The result is handed to the UI thread through a
                    // final copy, because the dialog must be dismissed and the next dialog built
                    // there.
                    GridManagerBean.LandUser user = PatrolApproveDetailMgr.this.mApp.getSurveyLogic().checkAuditUser(PatrolApproveDetailMgr.this.tbId, b - 1, PatrolApproveDetailMgr.this.strErr);
                    final GridManagerBean.LandUser user1 = user;
                    ThreadUtil.runOnUiThread(new Runnable() {
                        public void run() {
                            if (PatrolApproveDetailMgr.this.mProgress != null && PatrolApproveDetailMgr.this.mProgress.isShowing()) {
                                PatrolApproveDetailMgr.this.mProgress.dismiss();
                            }
                            String str = "";
                            if (b == 2) {
                                str = "确认流转吗";
                            } else {
                                str = "确认驳回吗";
                            }
                            if (user1 != null) {
                                if (b == 2) {
                                    str = "确认流转至" + user1.getRolename() + user1.getRname();
                                } else if (b == 3) {
                                    str = "确认驳回至" + user1.getRolename() + user1.getRname();
                                }
                            }
                            PatrolApproveDetailMgr.this.submitApprove(b, str);
                        }
                    });
                }
            });
            return;
        }
        submitApprove(b, "确认结束吗");
    }

    /**
     * Two-button dialog labelled No and Yes, with the Yes handler on setConfirm. Its size is set
     * after show(), as a fraction 0.85 by 0.22.
     */
    private void showConfrimDlg(String msg, LogoffDialog.OnDialogListener dialogListener) {
        LogoffDialog logoffDialog = new LogoffDialog(this.mContext, null, msg, 2);
        logoffDialog.setOnDialogListener(dialogListener);
        logoffDialog.setOperateStr("否", "是");
        logoffDialog.show();
        logoffDialog.setWH(0.85d, 0.22d);
    }

    /**
     * Parses the boundary WKT with JTS. An empty shape draws nothing; a parse error shows a toast
     * and draws nothing. Every polygon made from the geometry goes into the shared data source,
     * with the two colour arguments passed as they stand.
     */
    private void showGalleryShapeLayer() {
        String shape = this.gallery.getShape();
        if (!TextUtils.isEmpty(shape)) {
            WKTReader wktReader = new WKTReader();
            Geometry geometry;
            try {
                geometry = wktReader.read(shape);
            } catch (Exception e2) {
                ToastUtil.showMsg(this.mContext, "加载多边形失败！" + e2.toString());
                return;
            }
            List<Polygon> polygons = MapUtil.getPolygonListFromGeom(this.m_proj, geometry, null, 16711680, -8586240);
            if (polygons.size() > 0) {
                for (Polygon polygon : polygons) {
                    this.m_vdsPolygon.add(polygon);
                }
            }
        }
    }

    /**
     * Lets the user pick an app, then calls intoGuideMap with the chosen code and the same
     * destination. The window width is set to 85% of the display width after show(), once the
     * window exists.
     */
    private void showGuideDialog(final PubDef.GwPoint ptEnd) {
        GuideDialog mGud = new GuideDialog(this.mContext);
        mGud.setOnChoiceMapDialogListener(new GuideDialog.OnChoiceMapDialogListener() {
            public void choiceMap(int sp) {
                PatrolApproveDetailMgr.this.intoGuideMap(sp, ptEnd);
            }
        });
        mGud.show();
        WindowManager.LayoutParams params = mGud.getWindow().getAttributes();
        params.width = (int) (0.85d * ((double) ((Activity) this.mContext).getWindowManager().getDefaultDisplay().getWidth()));
        mGud.getWindow().setAttributes(params);
    }

    /**
     * Clears the id-to-marker map, then draws the boundary and one marker per photo, video, 2D-fly
     * or plane-video media. Other media types get no marker. With no item set, only the clearing
     * happens.
     */
    private void showLayerData() {
        this.arrowMarkers.clear();
        if (this.gallery != null) {
            showGalleryShapeLayer();
            Iterator<Media> it = this.medias.iterator();
            while (it.hasNext()) {
                Media media = it.next();
                if (media.getType() == Media.TYPE_PHOTO || media.getType() == Media.TYPE_VIDEO || media.getType() == Media.TYPE_2DFLY || media.getType() == Media.TYPE_PLANE_VEDIO) {
                    showMediaLayer(media);
                }
            }
        }
    }

    /**
     * Same switch as showApproveFG, but for the media tab. The approval bar is hidden unless the
     * panel is in EXIT, and the scroll listener has already hidden it in that state.
     */
    private void showPhotoFG() {
        FragmentTransaction ft = this.supportFragmentManager.beginTransaction();
        for (Fragment fragment : this.supportFragmentManager.getFragments()) {
            ft.hide(fragment);
        }
        ft.show(this.photoFragment).commitAllowingStateLoss();
        this.photoSnapDetail.setSelected(true);
        this.wySnapDetail.setSelected(false);
        this.wyJbxxDetail.setSelected(false);
        this.approveDetail.setSelected(false);
        this.isShowSituatFG = false;
        this.isShowJbxxFG = false;
        this.isShowApproveFG = false;
        if (this.scrollLayout != null && this.scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {
            this.bottomAction.setVisibility(View.GONE);
        }
    }

    /**
     * Same switch for the situation tab, which reuses ApproveBaseInfoFragment built from the
     * item's wyxx data. The approval bar is hidden unless the panel is in EXIT.
     */
    private void showSituationFG() {
        FragmentTransaction ft = this.supportFragmentManager.beginTransaction();
        for (Fragment fragment : this.supportFragmentManager.getFragments()) {
            ft.hide(fragment);
        }
        ft.show(this.situationFragment).commitAllowingStateLoss();
        this.photoSnapDetail.setSelected(false);
        this.wySnapDetail.setSelected(true);
        this.wyJbxxDetail.setSelected(false);
        this.approveDetail.setSelected(false);
        this.isShowSituatFG = true;
        this.isShowJbxxFG = false;
        this.isShowApproveFG = false;
        if (this.scrollLayout != null && this.scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {
            this.bottomAction.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike the other tab methods, this hides only the four tab fragments by name instead of
     * every fragment in the manager, so all four must already exist.
     */
    private void showWyJbxxFG() {
        this.supportFragmentManager.beginTransaction().hide(this.photoFragment).hide(this.approveFragment).show(this.jbxxFragment).hide(this.situationFragment).commitAllowingStateLoss();
        this.photoSnapDetail.setSelected(false);
        this.wySnapDetail.setSelected(false);
        this.wyJbxxDetail.setSelected(true);
        this.approveDetail.setSelected(false);
        this.isShowSituatFG = false;
        this.isShowJbxxFG = true;
        this.isShowApproveFG = false;
        if (this.scrollLayout != null && this.scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {
            this.bottomAction.setVisibility(View.GONE);
        }
    }

    /**
     * After Yes, it reads the form from the approval fragment; a missing fragment or form stops
     * here. On a worker thread, types 1 and 2 submit a record and type 3 rejects. A push follows
     * only a successful end (type 1) whose option is 1. pushResult starts true, so a skipped push
     * counts as success. Back on the UI thread it toasts the outcome, and in every case refreshes
     * the list screen and closes this one.
     */
    private void submitApprove(int b, final String msg) {
        final int approveType = b;
        showConfrimDlg(msg, new LogoffDialog.OnDialogListener() {
            public void setcancel(LogoffDialog dialog) {
                dialog.dismiss();
            }

            public void setConfirm(LogoffDialog dialog) {
                dialog.dismiss();
                if (PatrolApproveDetailMgr.this.approveFragment != null) {
                    final ApproveRecordBean data = PatrolApproveDetailMgr.this.approveFragment.getData();
                    if (data != null) {
                        if (PatrolApproveDetailMgr.this.userApproveLevel == 1) {
                            data.setSjlx(1);
                        }
                        if (PatrolApproveDetailMgr.this.mProgress == null) {
                            PatrolApproveDetailMgr.this.mProgress = ProgressDilogUtil.getProgressDialog(PatrolApproveDetailMgr.this.mContext);
                        }
                        PatrolApproveDetailMgr.this.mProgress.setTitle("处理中，请稍等");
                        PatrolApproveDetailMgr.this.mProgress.show();
                        ThreadUtil.runOnSubThreadC(new Runnable() {
                            public void run() {
                                boolean submitResult = false;
                                boolean pushResult = true;
                                // Display name of the current user from shared preferences, or
                                // empty when none is stored.
                                String unickname = (String) SharedPrefrencesUtil.getData(PatrolApproveDetailMgr.this.mContext, "user", "rname", "");
                                String uname = "";
                                // Level label sent with the request: level 1 gives county review,
                                // level 2 township review, anything else an empty string.
                                if (PatrolApproveDetailMgr.this.userApproveLevel == 1) {
                                    uname = "县级审核";
                                } else if (PatrolApproveDetailMgr.this.userApproveLevel == 2) {
                                    uname = "乡镇审核";
                                }
                                if (approveType == 1 || approveType == 2) {
                                    submitResult = PatrolApproveDetailMgr.this.mApp.getSurveyLogic().submitApproveRecord("db900b51-276b-4bbe-98b4-2cb1a6e13e4e", PatrolApproveDetailMgr.this.tbId, unickname, data.getDescription(), 1, data.getOption(), data.getRemark(), data.getSjlx(), 0, uname, PatrolApproveDetailMgr.this.userApproveLevel, PatrolApproveDetailMgr.this.strErr);
                                } else if (approveType == 3) {
                                    submitResult = PatrolApproveDetailMgr.this.mApp.getSurveyLogic().rejectTask("db900b51-276b-4bbe-98b4-2cb1a6e13e4e", PatrolApproveDetailMgr.this.tbId, data.getRemark(), unickname, uname, PatrolApproveDetailMgr.this.strErr);
                                }
                                if (submitResult && approveType == 1 && data.getOption() == 1) {
                                    pushResult = PatrolApproveDetailMgr.this.mApp.getSurveyLogic().pushApprove("db900b51-276b-4bbe-98b4-2cb1a6e13e4e", PatrolApproveDetailMgr.this.tbId, PatrolApproveDetailMgr.this.strErr);
                                }
                                final boolean finalSubmitResult = submitResult;
                                final boolean finalPushResult = pushResult;
                                ThreadUtil.runOnUiThread(new Runnable() {
                                    public void run() {
                                        if (!(PatrolApproveDetailMgr.this.mProgress == null || !PatrolApproveDetailMgr.this.mProgress.isShowing())) {
                                            PatrolApproveDetailMgr.this.mProgress.dismiss();
                                        }
                                        // Submit failure is reported before push failure. A push
                                        // is only tried after a successful submit, so at most one
                                        // failure toast appears.
                                        if (!finalSubmitResult || !finalPushResult) {
                                            if (!finalSubmitResult) {
                                                ToastUtil.showMsgInCenterLong(PatrolApproveDetailMgr.this.mContext, "处理失败：" + PatrolApproveDetailMgr.this.strErr.toString());
                                            } else if (!finalPushResult) {
                                                ToastUtil.showMsgInCenterLong(PatrolApproveDetailMgr.this.mContext, "推送失败：" + PatrolApproveDetailMgr.this.strErr.toString());
                                            }
                                        } else {
                                            ToastUtil.showMsgInCenterLong(PatrolApproveDetailMgr.this.mContext, "处理完成！");
                                        }
                                        PatrolApproveDetailMgr.this.mUiMgr.getPatrolApproveListMgr().refreshData();
                                        PatrolApproveDetailMgr.this.backBtnClick();
                                    }
                                });
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Fits the points into the map area from the status bar down to the screen height less the
     * panel's maxOffset and 90 dp. Points are WGS84 E6. When the app uses GCJ-02 they are
     * converted into a new list, leaving the caller's list as it was.
     */
    private void zoomToBound(ArrayList<GeoPoint> geoPoints) {
        if (mApp.is_gcj02) {
            ArrayList<GeoPoint> geoList = new ArrayList<>();
            for (GeoPoint geoPoint : geoPoints) {
                geoList.add(GCJ02Util.gps84ToGcj02Geo(geoPoint));
            }
            geoPoints = geoList;
        }
        MapBounds mapBounds = MapUtil.getMapBounds(m_proj, geoPoints);
        ((MainActivity) this.mContext).getMapView().moveToFitBounds(mapBounds, new ScreenBounds(new ScreenPos(0.0f, (float) DensityUtil.getStatusBarHeight(this.mContext)), new ScreenPos((float) DensityUtil.getScreenWidth(this.mContext), (float) (DensityUtil.getScreenHeight(this.mContext) - this.scrollLayout.maxOffset - DensityUtil.dip2px(this.mContext, 90.0f)))), false, 0.5f);
    }

    /**
     * The zoom is applied first, because the screen-to-map conversions below depend on the current
     * scale. It builds a box the size of the visible strip (status bar down to screen bottom −
     * (maxOffset − 44 dp)) centred on the point. For example, spans of 20000 and 16000 E6 give
     * corners ±10000 in latitude and ±8000 in longitude. zoomToBound then fits that box.
     */
    private void zoomToCenter(GeoPoint centerPoint, float zoom) {
        ((MainActivity) this.mContext).getMapView().setZoom(zoom, 0.0f);
        MapPos leftTopBrfuPos = ((MainActivity) this.mContext).getMapView().screenToMap(new ScreenPos(0.0f, (float) DensityUtil.getStatusBarHeight(this.mContext)));
        MapPos maxViewBrfuPos = ((MainActivity) this.mContext).getMapView().screenToMap(new ScreenPos((float) DensityUtil.getScreenWidth(this.mContext), ((float) DensityUtil.getScreenHeight(this.mContext)) - ((float) (this.maxOffset - DensityUtil.dip2px(this.mContext, 44.0f)))));
        GeoPoint leftTopGeoPoint = PubDef.getGeoPointFromPosOnMap(m_proj, leftTopBrfuPos);
        GeoPoint maxViewGeoPoint = PubDef.getGeoPointFromPosOnMap(m_proj, maxViewBrfuPos);
        ArrayList<GeoPoint> geoPoints = new ArrayList<>();
        geoPoints.add(new GeoPoint(centerPoint.getLatitudeE6() + (Math.abs(maxViewGeoPoint.getLatitudeE6() - leftTopGeoPoint.getLatitudeE6()) / 2), centerPoint.getLongitudeE6() - (Math.abs(maxViewGeoPoint.getLongitudeE6() - leftTopGeoPoint.getLongitudeE6()) / 2)));
        geoPoints.add(new GeoPoint(centerPoint.getLatitudeE6() - (Math.abs(maxViewGeoPoint.getLatitudeE6() - leftTopGeoPoint.getLatitudeE6()) / 2), centerPoint.getLongitudeE6() + (Math.abs(maxViewGeoPoint.getLongitudeE6() - leftTopGeoPoint.getLongitudeE6()) / 2)));
        zoomToBound(geoPoints);
    }

    /**
     * Adds the panel to the container on first show, building it first if needed. When the view is
     * already attached, it is only made visible again. In both cases the activity's showMap is
     * then called with all flags false.
     */
    protected void addLayout() {
        if (!ViewUtil.checkViewAdded(this.mUiContainer, this.snapDetailLayout)) {
            if (this.snapDetailLayout == null) {
                initUI();
            }
            ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            this.mUiContainer.addView(this.snapDetailLayout, param);
        } else {
            this.snapDetailLayout.setVisibility(View.VISIBLE);
        }
        ((MainActivity) this.mContext).showMap(false, false, false, false, false, false, false, false, false, false);
    }

    /**
     * Hides the soft keyboard using the decor view's window token. It then calls showMap and
     * hideMap on the activity in that order, tears the screen down with destroyLayout, and leaves
     * the base-class back handling until last.
     */
    public void backBtnClick() {
        ((InputMethodManager) this.mContext.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(((Activity) this.mContext).getWindow().getDecorView().getWindowToken(), 0);
        ((MainActivity) this.mContext).showMap();
        ((MainActivity) this.mContext).hideMap();
        destroyLayout();
        super.backBtnClick();
    }

    /**
     * Full teardown. It removes the four fragments in one transaction, then the view, every map
     * element and all item state. The item reset runs only while the view exists, but the
     * satellite listeners are always unregistered. showBottomAction is cleared first so the photo
     * bar is not restored by a later scroll.
     */
    public void destroyLayout() {
        this.showBottomAction = false;
        if (this.snapDetailLayout != null) {
            FragmentTransaction ft = this.supportFragmentManager.beginTransaction();
            for (Fragment fragment : new Fragment[]{this.approveFragment, this.photoFragment, this.situationFragment, this.jbxxFragment}) {
                if (fragment != null) {
                    ft.remove(fragment);
                }
            }
            ft.commitAllowingStateLoss();
            this.mUiContainer.removeView(this.snapDetailLayout);
            this.snapDetailLayout = null;
            this.m_vdsPolygon.clear();
            this.arrowMarkers.clear();
            this.playingVideoMaker = null;
            this.medias.clear();
            this.recordBeans.clear();
            this.resultBeans.clear();
            this.tbId = null;
            this.gallery = null;
            this.approveState = 0;
            this.userApproveLevel = 0;
        }
        GpsUtils gpsUtils = this.mGpsUtils;
        if (!(gpsUtils == null || this.mOnSatelliteListener == null)) {
            gpsUtils.removeOnSatelliteListener(this.mOnSatelliteListener);
        }
        GpsUtils gpsUtils2 = this.mGpsUtils;
        if (gpsUtils2 != null) {
            gpsUtils2.removeSatelliteListener();
        }
    }

    /**
     * Hides the panel without destroying it, so showLayoutFromStack can make it visible again with
     * its fragments and map elements intact.
     */
    public void hiddenLayout() {
        if (this.snapDetailLayout != null) {
            this.snapDetailLayout.setVisibility(View.GONE);
        }
    }

    protected boolean isVisible() {
        return this.snapDetailLayout != null && this.snapDetailLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Switching to the approval, situation or base-info tab also fires the photo back button. Any
     * open photo viewer closes and the playing video marker leaves the map.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.approve_snap_detail:
                showApproveFG();
                backPhotoReal.callOnClick();
                return;
            // The fragment handles its own viewer first, then the playing video marker is dropped
            // from the layer.
            case R.id.back_photo_real:
                if (this.photoFragment != null) {
                    this.photoFragment.onBackPhotoClick();
                    if (this.playingVideoMaker != null) {
                        this.m_vdsPolygon.remove(this.playingVideoMaker);
                        this.playingVideoMaker = null;
                        return;
                    }
                    return;
                }
                return;
            case R.id.back_snap_detail:
                backBtnClick();
                return;
            // Bottom buttons map to showApproveTips codes: back 3, end 1, next 2.
            case R.id.bottom_approve_back:
                showApproveTips(3);
                return;
            case R.id.bottom_approve_end:
                showApproveTips(1);
                return;
            case R.id.bottom_approve_next:
                showApproveTips(2);
                return;
            case R.id.del_photo_real:
                if (this.photoFragment != null) {
                    this.photoFragment.onDelPhotoClick();
                    return;
                }
                return;
            case R.id.photo_snap_detail:
                showPhotoFG();
                return;
            case R.id.save_photo_real:
                if (this.photoFragment != null) {
                    this.photoFragment.onSavePhotoClick();
                    return;
                }
                return;
            // Needs a non-empty boundary string; photos alone are not enough here, unlike on first
            // display. gallery must be set.
            case R.id.snap_detail_iv_focus:
                if (this.gallery.getShape() == null || this.gallery.getShape().equals("")) {
                    Toast.makeText(this.mContext, "没有地块范围", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    focusAndZoomToGalleryShape(this.gallery);
                    return;
                }
            case R.id.snap_detail_iv_locate:
                locate(true);
                return;
            // A selected nav icon means refreshNavIcon found no boundary and no located photo. The
            // warning appears as a snackbar on the app's content view when one exists, otherwise
            // as a centred toast.
            case R.id.snap_detail_iv_nav:
                if (this.snapDetailIvNav.isSelected()) {
                    if (this.mApp.getContentView() != null) {
                        TSnackbar.make(this.mApp.getContentView(), "无地块边界或照片，无法设置目的地！", 0, 0).setMinHeight(0, DensityUtil.dip2px(this.mContext, 50.0f)).setPromptThemBackground(Prompt.WARNING).show();
                        return;
                    } else {
                        ToastUtil.showMsgInCenterShort(this.mContext, "无地块边界或照片，无法设置目的地！");
                        return;
                    }
                } else {
                    navToGallery();
                    return;
                }
            case R.id.wy_jbxx_detail:
                showWyJbxxFG();
                backPhotoReal.callOnClick();
                return;
            case R.id.wy_snap_detail:
                showSituationFG();
                backPhotoReal.callOnClick();
                return;
            default:
                return;
        }
    }

    /**
     * On a content height change, it reapplies the stored offsets, re-snaps the panel to its
     * current state and moves the widgets. maxOffset and exitOffset are not recomputed from the
     * new height.
     */
    public void onContentLayoutHeightChange(int layoutHeight) {
        super.onContentLayoutHeightChange(layoutHeight);
        if (this.scrollLayout != null) {
            this.scrollLayout.setMaxOffset(this.maxOffset);
            this.scrollLayout.setExitOffset(this.exitOffset);
            invalidateScrollLayout(this.scrollLayout.getCurrentStatus());
            refreshWidgetLoc(this.scrollLayout.getCurrentStatus());
        }
    }

    /**
     * Marks the nav icon selected when there is nowhere to navigate: the shape gives no point list
     * and no photo has both coordinates non-zero. onClick reads this selection and refuses
     * navigation.
     */
    public void refreshNavIcon() {
        boolean isshapincenter = false;
        if (MapUtil.getGeoPointList(this.gallery.getShape()) != null) {
            isshapincenter = true;
        } else {
            Iterator<Media> it = this.medias.iterator();
            while (true) {
                if (it.hasNext()) {
                    Media media = it.next();
                    if (media.getType() == Media.TYPE_PHOTO && media.getLat() != 0.0d && media.getLon() != 0.0d) {
                        isshapincenter = true;
                        break;
                    }
                } else {
                    break;
                }
            }
        }
        if (isshapincenter) {
            this.snapDetailIvNav.setSelected(false);
        } else {
            this.snapDetailIvNav.setSelected(true);
        }
    }

    /**
     * Lighter teardown than destroyLayout. It runs the base class first, then removes the view,
     * the map elements and the media. It does not remove the fragments or reset tbId, gallery,
     * records, results, state or level.
     */
    public void removeLayout() {
        super.removeLayout();
        if (this.snapDetailLayout != null) {
            this.mUiContainer.removeView(this.snapDetailLayout);
            this.snapDetailLayout = null;
            this.m_vdsPolygon.clear();
            this.arrowMarkers.clear();
            this.playingVideoMaker = null;
            this.medias.clear();
        }
        GpsUtils gpsUtils = this.mGpsUtils;
        if (!(gpsUtils == null || this.mOnSatelliteListener == null)) {
            gpsUtils.removeOnSatelliteListener(this.mOnSatelliteListener);
        }
        GpsUtils gpsUtils2 = this.mGpsUtils;
        if (gpsUtils2 != null) {
            gpsUtils2.removeSatelliteListener();
        }
    }

    /**
     * Selects one media on the map after clearing any playing marker and footprint. For the key
     * equal to id, the marker gets the selected style, is shown and the map centres on it; a
     * 2D-fly also gets a footprint. An empty id restores normal styles and shows every marker. Any
     * other key is hidden. With markers a, b, c and id "b", a and c hide and b is selected.
     */
    public void setArrowMSEL(String id) {
        MapPos mapPos;
        if (this.playingVideoMaker != null) {
            m_vdsPolygon.remove(playingVideoMaker);
            playingVideoMaker = null;
        }
        if (this.playingPolygon != null) {
            m_vdsPolygon.remove(playingPolygon);
            playingPolygon = null;
        }
        for (String key : this.arrowMarkers.keySet()) {
            if (key.equals(id)) {
                for (Media media : this.medias) {
                    if (media.getId().equals(key)) {
                        if (media.getType() == Media.TYPE_PHOTO) {
                            this.arrowMarkers.get(key).setStyle(getSelMSB().buildStyle());
                            this.arrowMarkers.get(key).setVisible(true);
                            // Positions here stay in WGS84; moveToCenter does any datum
                            // conversion.
                            mapPos = new MapPos(media.getLon(), media.getLat());
                        } else if (media.getType() == Media.TYPE_VIDEO) {
                            this.arrowMarkers.get(key).setStyle(getSelMSB().buildStyle());
                            this.arrowMarkers.get(key).setVisible(true);
                            if (media.getVideoLocation().itemsList != null && media.getVideoLocation().itemsList.size() > 0) {
                                mapPos = new MapPos(media.getVideoLocation().itemsList.get(0).x, media.getVideoLocation().itemsList.get(0).y);
                            } else {
                                mapPos = null;
                            }
                        } else if (media.getType() == Media.TYPE_2DFLY) {
                            this.arrowMarkers.get(key).setStyle(getPlaneMSB(R.drawable.icon_photopoint_sel).buildStyle());
                            this.arrowMarkers.get(key).setVisible(true);
                            // A 2D-fly with either coordinate at 0 is selected and drawn but does
                            // not move the map.
                            if (media.getLon() == 0.0d || media.getLat() == 0.0d) {
                                mapPos = null;
                            } else {
                                mapPos = new MapPos(media.getLon(), media.getLat());
                            }
                            // Azimuth that does not parse falls back to 0, as for the marker. A
                            // negative value is wrapped: -30 becomes 330.
                            double azimuth = StringUtil.getDouble(media.getAzimuth(), 0.0d);
                            double photoAngle = azimuth < 0.0d ? azimuth + 360.0d : azimuth;
                            new MapPosVectorVector();
                            PolygonStyleBuilder psb = new PolygonStyleBuilder();
                            psb.setColor(new Color(872349696));
                            LineStyleBuilder lsb = new LineStyleBuilder();
                            lsb.setColor(new Color(-16776961));
                            lsb.setWidth(2.0f);
                            psb.setLineStyle(lsb.buildStyle());
                            // The footprint comes from the altitude, corrected azimuth, yuntai, a
                            // fixed 77.0 and the photo position. When the calculation returns
                            // null, nothing is added.
                            this.playingPolygon = PhotoRangeCalculate.getPhotoRangePolygon(this.mContext, this.m_proj, media.getAltitude(), photoAngle, media.getYuntai(), 77.0d, media.getLon(), media.getLat(), psb.buildStyle());
                            if (playingPolygon != null) {
                                m_vdsPolygon.add(playingPolygon);
                            }
                        } else if (media.getType() == Media.TYPE_PLANE_VEDIO) {
                            this.arrowMarkers.get(key).setStyle(getPlaneMSB(R.drawable.icon_photopoint_sel).buildStyle());
                            this.arrowMarkers.get(key).setVisible(true);
                            if (media.getVideoLocation() == null || media.getVideoLocation().itemsList == null || media.getVideoLocation().itemsList.size() <= 0) {
                                mapPos = null;
                            } else {
                                mapPos = new MapPos(media.getVideoLocation().itemsList.get(0).x, media.getVideoLocation().itemsList.get(0).y);
                            }
                        } else {
                            mapPos = null;
                        }
                        if (mapPos != null) {
                            moveToCenter(PubDef.MapPos84ToGeoPoint(mapPos));
                        }
                        break;
                    }
                }
            } else if (id.equals("")) {
                // Restores normal icons: aerial media get the normal plane icon, everything else
                // the normal arrow.
                for (Media media2 : this.medias) {
                    if (media2.getId().equals(key)) {
                        if (media2.getType() == Media.TYPE_2DFLY || media2.getType() == Media.TYPE_PLANE_VEDIO) {
                            this.arrowMarkers.get(key).setStyle(getPlaneMSB(R.drawable.icon_photopoint_normal).buildStyle());
                        } else {
                            this.arrowMarkers.get(key).setStyle(getNomalMSB().buildStyle());
                        }
                    }
                }
                this.arrowMarkers.get(key).setVisible(true);
            } else {
                this.arrowMarkers.get(key).setVisible(false);
            }
        }
    }

    public void setBottomActionVisiable(boolean bottomVisiable, boolean backVisiable) {
        if (this.savePhotoReal != null) {
            this.savePhotoReal.setVisibility(backVisiable ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * true hides the photo bar. The inverse is kept in showBottomAction so the scroll listener
     * knows whether to bring the bar back after EXIT.
     */
    public void setSnapSaveBtVisiable(boolean flag) {
        this.showBottomAction = !flag;
        this.bottomActionLayout.setVisibility(flag ? View.GONE : View.VISIBLE);
    }

    /**
     * Keyboard open: the panel is forced CLOSED and locked, and a visible approval bar falls
     * through to the final hide. Keyboard closed: the panel is unlocked. In EXIT nothing more
     * happens; the approval tab shows the bar; the situation or base-info tab hides it; the media
     * tab leaves it as it is.
     */
    public void showBaord(boolean isKeyboardOpen) {
        if (this.scrollLayout != null && this.scrollLayout.getVisibility() == View.VISIBLE) {
            if (isKeyboardOpen) {
                this.scrollLayout.setToClosed();
                this.scrollLayout.setEnable(false);
                if (this.bottomAction.getVisibility() != View.VISIBLE) {
                    return;
                }
            } else {
                this.scrollLayout.setEnable(true);
                if (this.scrollLayout.getCurrentStatus() == ScrollLayout.Status.EXIT) {
                    return;
                }
                if (this.approveDetail != null && this.isShowApproveFG) {
                    this.bottomAction.setVisibility(View.VISIBLE);
                    return;
                }
                if ((this.situationFragment == null || !this.isShowSituatFG) && (this.jbxxFragment == null || !this.isShowJbxxFG)) {
                    return;
                }
            }
            this.bottomAction.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the content for the current item and assumes gallery is already set, as the other
     * overload does. Satellite updates resume, the view is added, and the level comes from the
     * role codes. An enum lookup sets yswflx. The four fragments are added to the frame in one
     * transaction, and the base-info tab is shown first.
     */
    public void showLayout() {
        super.showLayout();
        if (this.mGpsUtils != null) {
            this.mGpsUtils.addSatelliteListener();
        }
        addLayout();
        // Role codes are read as one string and checked by substring. The first code gives level
        // 1, the second level 2; with neither, the level stays as it was.
        String roleids = (String) SharedPrefrencesUtil.getData(this.mContext, "user", "roleids", "");
        if (!TextUtils.isEmpty(roleids)) {
            if (roleids.contains("10032")) {
                this.userApproveLevel = 1;
            } else if (roleids.contains("10035")) {
                this.userApproveLevel = 2;
            }
        }
        this.jbxxFragment = new ApproveBaseInfoFragment(this.gallery.getJbxx());
        this.situationFragment = new ApproveBaseInfoFragment(this.gallery.getWyxx());
        // yswflx becomes 1 when the item's f_yswflx field value matches, ignoring case, the name
        // of any child enum domain. It stays 0 with no such field, no match or no enums. Only the
        // first f_yswflx field is checked.
        int yswflx = 0;
        List<EnumDomain> enums = EnumDataManager.getInstance().getChildEnumDomains(100028, 28023);
        if (CollectionUtil.isNotEmpty(enums)) {
            Iterator<ApproveBaseFieldBean> it = this.gallery.getTbInfo().iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                ApproveBaseFieldBean bean = it.next();
                if (bean.getName().equalsIgnoreCase("f_yswflx")) {
                    Iterator<EnumDomain> it2 = enums.iterator();
                    while (true) {
                        if (it2.hasNext()) {
                            if (it2.next().f_name.equalsIgnoreCase(bean.getValue())) {
                                yswflx = 1;
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                    break;
                }
            }
        }
        this.approveFragment = new ApproveHandleInfoFragment(this.recordBeans, this.resultBeans, this.approveState, this.userApproveLevel, yswflx);
        this.photoFragment = new OnlinePhotoFragment(this.mApp, this.scrollLayout, this.medias);
        this.situationFragment.setOnKeyBoardLister(this);
        this.jbxxFragment.setOnKeyBoardLister(this);
        this.approveFragment.setOnKeyBoardLister(this);
        // showType 1 shows end only and 2 shows next only; both also hide back. 3 shows back only.
        // Any other value leaves the buttons unchanged.
        this.approveFragment.setOnApproveResultListener(new ApproveHandleInfoFragment.OnApproveResultListener() {
            public void showEndBtnType(int showType) {
                if (showType == 1) {
                    PatrolApproveDetailMgr.this.bottom_approve_end.setVisibility(View.VISIBLE);
                    PatrolApproveDetailMgr.this.bottom_approve_next.setVisibility(View.GONE);
                } else if (showType == 2) {
                    PatrolApproveDetailMgr.this.bottom_approve_end.setVisibility(View.GONE);
                    PatrolApproveDetailMgr.this.bottom_approve_next.setVisibility(View.VISIBLE);
                } else if (showType == 3) {
                    PatrolApproveDetailMgr.this.bottom_approve_end.setVisibility(View.GONE);
                    PatrolApproveDetailMgr.this.bottom_approve_next.setVisibility(View.GONE);
                    PatrolApproveDetailMgr.this.bottom_approve_back.setVisibility(View.VISIBLE);
                    return;
                } else {
                    return;
                }
                PatrolApproveDetailMgr.this.bottom_approve_back.setVisibility(View.GONE);
            }
        });
        // Starting button state before the fragment reports: end shows only in state 2, and next
        // and back start hidden.
        if (this.approveState == 2) {
            bottom_approve_end.setVisibility(View.VISIBLE);
        } else {
            bottom_approve_end.setVisibility(View.GONE);
        }
        bottom_approve_next.setVisibility(View.GONE);
        bottom_approve_back.setVisibility(View.GONE);
        // All four fragments are added to the same frame together. showWyJbxxFG right after hides
        // the other three.
        FragmentTransaction ft = this.supportFragmentManager.beginTransaction();
        ft.add(R.id.frame, this.approveFragment);
        ft.add(R.id.frame, this.photoFragment);
        ft.add(R.id.frame, this.situationFragment);
        ft.add(R.id.frame, this.jbxxFragment);
        ft.commitAllowingStateLoss();
        showWyJbxxFG();
        ((MainActivity) this.mContext).hideSobotBtn();
    }

    /**
     * Entry point for a new item. The manager's lists are refilled, so later changes to the
     * caller's lists do not reach them. showLayout builds the UI and data source before
     * showLayerData draws into it. The nav icon is then refreshed, and the map fits the boundary
     * or photos, or else locates silently.
     */
    public void showLayout(String tbId2, ApproveBaseInfoBean gallery2, List<Media> medias2, List<ApproveRecordBean> records, List<ApproveResultBean> results, int approveState2) {
        this.tbId = tbId2;
        this.gallery = gallery2;
        this.medias.clear();
        this.medias.addAll(medias2);
        this.recordBeans.clear();
        this.recordBeans.addAll(records);
        this.resultBeans.clear();
        this.resultBeans.addAll(results);
        this.approveState = approveState2;
        showLayout();
        showLayerData();
        refreshNavIcon();
        if (!focusAndZoomToGalleryShapeOrMedia(this.gallery)) {
            locate(false);
        }
    }

    /**
     * Return from the back stack: the view is re-added or shown again, and the stored offsets are
     * reapplied to the panel's current state. The item's data and layer are not rebuilt.
     */
    public void showLayoutFromStack() {
        addLayout();
        if (this.scrollLayout != null) {
            this.scrollLayout.setMaxOffset(this.maxOffset);
            this.scrollLayout.setExitOffset(this.exitOffset);
            invalidateScrollLayout(this.scrollLayout.getCurrentStatus());
            refreshWidgetLoc(this.scrollLayout.getCurrentStatus());
        }
        ((MainActivity) this.mContext).hideSobotBtn();
    }

    /**
     * Replaces this media's marker. A photo gets an arrow at its coordinates rotated (360 −
     * azimuth) % 360: azimuth 90 gives 270, and text that does not parse gives 0. A 2D-fly gets a
     * marker only when its azimuth text is non-empty and not "null". Videos get a marker at the
     * first sample of their parsed track.
     */
    public void showMediaLayer(Media media) {
        Marker camera = null;
        if (this.arrowMarkers != null && this.arrowMarkers.containsKey(media.getId())) {
            m_vdsPolygon.remove(arrowMarkers.get(media.getId()));
            this.arrowMarkers.remove(media.getId());
        }
        if (media.getType() == Media.TYPE_PHOTO) {
            MapPos midPoint = null;
            if (mApp.is_gcj02) {
                midPoint = GCJ02Util.gps84ToGcj02(media.getLat(), media.getLon());
            } else {
                midPoint = new MapPos(media.getLon(), media.getLat());
            }
            camera = new Marker(PubDef.getPosOnMapFrom84(m_proj, midPoint), getNomalMSB().buildStyle());
            camera.setRotation((360.0f - StringUtil.getFloat(media.getAzimuth(), 0.0f)) % 360.0f);
        }
        if (media.getType() == Media.TYPE_2DFLY) {
            if (!(TextUtils.isEmpty(media.getAzimuth()) || "null".equals(media.getAzimuth()))) {
                MapPos midPoint2 = null;
                if (mApp.is_gcj02) {
                    midPoint2 = GCJ02Util.gps84ToGcj02(media.getLat(), media.getLon());
                } else {
                    midPoint2 = new MapPos(media.getLon(), media.getLat());
                }
                camera = new Marker(PubDef.getPosOnMapFrom84(m_proj, midPoint2), getPlaneMSB(R.drawable.icon_photopoint_normal).buildStyle());
                camera.setRotation((360.0f - StringUtil.getFloat(media.getAzimuth(), 0.0f)) % 360.0f);
            }
        } else if (media.getType() == Media.TYPE_VIDEO || media.getType() == Media.TYPE_PLANE_VEDIO) {
            VideoLocation videoLocation = null;
            try {
                // The track JSON needs starttime (or startime), endtime, timeinterval and items.
                // Each item needs position, x or lon, y or lat and angel; altitude and yuntai are
                // optional. A missing key or wrong type throws JSONException, and then no track is
                // stored and no marker is drawn. On success the track is kept on the media for
                // setArrowMSEL and updateVideoMSEL.
                JSONObject jsonObject = new JSONObject(media.getVideorecord());
                videoLocation = new VideoLocation();
                videoLocation.starttime = jsonObject.has("starttime") ? jsonObject.getDouble("starttime") : jsonObject.getDouble("startime");
                videoLocation.endtime = jsonObject.getDouble("endtime");
                videoLocation.timeinterval = jsonObject.getInt("timeinterval");
                JSONArray jsonArray = jsonObject.getJSONArray("items");
                videoLocation.itemsList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject1 = (JSONObject) jsonArray.get(i);
                    VideoLocation.Item item = videoLocation.new Item();
                    item.position = jsonObject1.getInt("position");
                    item.x = jsonObject1.has("x") ? jsonObject1.getDouble("x") : jsonObject1.getDouble("lon");
                    item.y = jsonObject1.has("y") ? jsonObject1.getDouble("y") : jsonObject1.getDouble("lat");
                    item.angel = jsonObject1.getDouble("angel");
                    if (jsonObject1.has("altitude")) {
                        item.altitude = jsonObject1.getDouble("altitude");
                    }
                    if (jsonObject1.has("yuntai")) {
                        item.yuntai = jsonObject1.getDouble("yuntai");
                    }
                    videoLocation.itemsList.add(item);
                }
                media.setVideoLocation(videoLocation);
            } catch (JSONException e) {
                e.printStackTrace();
                videoLocation = null;
            }
            if (!(videoLocation == null || videoLocation.itemsList == null || videoLocation.itemsList.size() <= 0)) {
                MapPos firstPos = null;
                // gps84ToGcj02 takes latitude first, so y is passed before x.
                if (mApp.is_gcj02) {
                    firstPos = GCJ02Util.gps84ToGcj02(videoLocation.itemsList.get(0).y, videoLocation.itemsList.get(0).x);
                } else {
                    firstPos = new MapPos(videoLocation.itemsList.get(0).x, videoLocation.itemsList.get(0).y);
                }
                if (media.getType() == Media.TYPE_PLANE_VEDIO) {
                    camera = new Marker(PubDef.getPosOnMapFrom84(m_proj, firstPos), getPlaneMSB(R.drawable.icon_photopoint_normal).buildStyle());
                } else {
                    camera = new Marker(PubDef.getPosOnMapFrom84(m_proj, firstPos), getNomalMSB().buildStyle());
                }
                // The rotation uses the first sample's angel, e.g. 30 gives 330.
                camera.setRotation((float) (360.0d - videoLocation.itemsList.get(0).angel) % 360.0f);
            }
        }
        if (camera != null) {
            this.m_vdsPolygon.add(camera);
            this.arrowMarkers.put(media.getId(), camera);
        }
    }

    /**
     * Called for a playback frame with a sample index. For the matching media, every marker is
     * hidden and the previous playing marker and footprint are removed. A marker is then drawn at
     * that sample, and plane videos also get a footprint. An index out of range or a missing track
     * leaves only hidden markers. An unknown id changes nothing.
     */
    public void updateVideoMSEL(String mediaId, int index) {
        for (Media media : this.medias) {
            if (mediaId.equals(media.getId())) {
                for (String key : this.arrowMarkers.keySet()) {
                    this.arrowMarkers.get(key).setVisible(false);
                }
                if (this.playingVideoMaker != null) {
                    m_vdsPolygon.remove(playingVideoMaker);
                    playingVideoMaker = null;
                }
                if (this.playingPolygon != null) {
                    m_vdsPolygon.remove(playingPolygon);
                    playingPolygon = null;
                }
                if (!(media.getVideoLocation() == null || media.getVideoLocation().itemsList == null || media.getVideoLocation().itemsList.size() <= 0 || index >= media.getVideoLocation().itemsList.size())) {
                    MapPos mapPos;
                    if (mApp.is_gcj02) {
                        mapPos = GCJ02Util.gps84ToGcj02(media.getVideoLocation().itemsList.get(index).y, media.getVideoLocation().itemsList.get(index).x);
                    } else {
                        mapPos = new MapPos(media.getVideoLocation().itemsList.get(index).x, media.getVideoLocation().itemsList.get(index).y);
                    }
                    if (media.getType() == Media.TYPE_PLANE_VEDIO) {
                        // A negative angle is wrapped for the footprint: −45 becomes 315. The
                        // marker rotation below gives (360 − (−45)) % 360 = 45.
                        double photoAngle = media.getVideoLocation().itemsList.get(index).angel < 0.0d ? media.getVideoLocation().itemsList.get(index).angel + 360.0d : media.getVideoLocation().itemsList.get(index).angel;
                        new MapPosVectorVector();
                        PolygonStyleBuilder psb = new PolygonStyleBuilder();
                        psb.setColor(new Color(872349696));
                        LineStyleBuilder lsb = new LineStyleBuilder();
                        lsb.setColor(new Color(-16776961));
                        lsb.setWidth(2.0f);
                        psb.setLineStyle(lsb.buildStyle());
                        this.playingPolygon = PhotoRangeCalculate.getPhotoRangePolygon(this.mContext, this.m_proj, media.getVideoLocation().itemsList.get(index).altitude, photoAngle, media.getVideoLocation().itemsList.get(index).yuntai, 77.0d, media.getVideoLocation().itemsList.get(index).x, media.getVideoLocation().itemsList.get(index).y, psb.buildStyle());
                        this.m_vdsPolygon.add(this.playingPolygon);
                        this.playingVideoMaker = new Marker(PubDef.getPosOnMapFrom84(m_proj, mapPos), getPlaneMSB(R.drawable.icon_photopoint_sel).buildStyle());
                    } else {
                        this.playingVideoMaker = new Marker(PubDef.getPosOnMapFrom84(m_proj, mapPos), getSelMSB().buildStyle());
                    }
                    this.playingVideoMaker.setRotation((float) (360.0d - media.getVideoLocation().itemsList.get(index).angel) % 360.0f);
                    this.m_vdsPolygon.add(this.playingVideoMaker);
                    return;
                }
                return;
            }
        }
    }
}
