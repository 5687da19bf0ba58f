/*
 * Runs a swipeable card screen for a list of records (IQueryBean) over the shared map. It keeps a
 * ViewPager of cards, a vector layer with one marker per record, and a half-transparent image
 * overlay for the selected record. Selecting a card, by swipe or on entry, runs focusToIQuery.
 * That call restores the previous marker, hides the current one, downloads the record image when
 * only a URL is known, and fits the map to the record's box. Entry must go through showLayout so
 * the layout, marker layer and result receiver exist before records are placed. hiddenLayout and
 * showLayoutFromStack park and restore the camera, and destroyLayout removes all layers and state.
 * The toolbar and card buttons branch into locating, external navigation, latest imagery, history
 * photos, cloud query sending or viewing, and the detail or camera screens.
 */
package com.garralin.cloudquery_leader.iquery.ui;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.UIManager;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.net.interf.CloudQueryInterface;
import com.garralin.cloudquery_leader.cloud.bean.BaseCloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.cloud.bean.CloudTag;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudSendUtil;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.configtask.db.EnumDataManager;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.dialog.SuccessDialog;
import com.garralin.cloudquery_leader.iquery.adapter.IQueryCardAdapter;
import com.garralin.cloudquery_leader.iquery.bean.IQueryBean;
import com.garralin.cloudquery_leader.iquery.bean.IQueryStateDef;
import com.garralin.cloudquery_leader.iquery.db.IQueryDbManager;
import com.garralin.cloudquery_leader.iquery.photo.PhotoHistoryH5Dialog;
import com.garralin.cloudquery_leader.location.LocUtil;
import com.garralin.cloudquery_leader.location.MyLocationOverlay;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.net.download.DownloadManager;
import com.garralin.cloudquery_leader.news.camera.SimpleSelfCameraActivity;
import com.garralin.cloudquery_leader.permission.annotation.Permission;
import com.garralin.cloudquery_leader.permission.annotation.PermissionCancel;
import com.garralin.cloudquery_leader.permission.annotation.PermissionDenied;
import com.garralin.cloudquery_leader.util.ActivityUtil;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.PhoneUtil;
import com.garralin.cloudquery_leader.util.PopupWindowUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.SatelliteImageryUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.view.GuideDialog;
import com.garralin.cloudquery_leader.view.GwContentWrapDialog;
import com.garralin.cloudquery_leader.view.IQueryInfoDialog;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.core.ScreenPosVector;
import com.garralin.mobile.core.Variant;
import com.garralin.mobile.datasources.BitmapOverlayRasterTileDataSource;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.RasterTileLayer;
import com.garralin.mobile.layers.TileSubstitutionPolicy;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.PointStyle;
import com.garralin.mobile.styles.PointStyleBuilder;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.utils.BitmapUtils;
import com.garralin.mobile.vectorelements.Point;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;

import garralin.tdtlibrary.offline.GeoPointEx;
import garralin.tdtlibrary.util.GeoPoint;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * @Description:遥感卡片管理界面
 */
public class IQueryCardMgr extends BaseUIMgr implements android.view.View.OnClickListener {

    /**
     * Public and static, so the marker layer is reachable without an instance. hiddenLayout
     * removes it from the map but keeps the reference for showLayoutFromStack to add back; only
     * destroyLayout nulls it.
     */
    public static VectorLayer m_layerIQuerys;
    private final Projection m_proj;
    private final MapView mMapView;
    /**
     * Backing source of m_layerIQuerys. initLayer makes a new one on every showLayout() and
     * addIQuerysOnMapLayer fills it, so records can only be placed after showLayout() has run.
     */
    private LocalVectorDataSource m_iquerys = null;//遥感矢量图层

    /**
     * Inflated screen. It is null until the first addLayout and again after destroyLayout, which
     * is what addLayout and isVisible test.
     */
    private ViewGroup rootLayout;
    private final StringBuffer error = new StringBuffer();
    private LinearLayout titleBack;
    private ImageView iPhotoHistory;
    private View title_view_more;
    private View title_view_list;
    private RelativeLayout widgets;
    private ImageView ivFocus;
    private ImageView ivNav;
    private ImageView ivCloud;
    private ImageView ivLocate;
    private ViewPager viewPager;
    private IQueryCardAdapter adapter;
    private TextView tvIndex;
    private MyLocationOverlay myLocationOverlay;
    /**
     * Map focus, in E6 integer degrees, recorded after the last recentring by locate. A later tap
     * that finds the focus within 10 E6 units of it returns without moving the map.
     */
    private GeoPoint lastLoca;   //上一次定位点
    /**
     * Toggle state of the satellite button. It is true after a latest-imagery request was started,
     * and is reset by destroyLayout and by the imagery error callback.
     */
    private boolean clickOpenSattlite = false;

    /**
     * Records shown as cards; showLayout(list, index) hands the same list to the adapter. Index
     * checks throughout guard against it being null or shorter than selIndex.
     */
    private List<IQueryBean> iQueryBeanList;//遥感数据
    /**
     * Markers built from iQueryBeanList. Each carries its record's requestId under metadata key
     * id, so focusToIQuery can find it and toggle its visibility.
     */
    private List<Point> pointList;//遥感矢量
    /**
     * Index of the focused card. onPageSelected updates it only after calling focusToIQuery, so
     * during that call it still holds the previous selection.
     */
    private int selIndex;//选中的遥感数据
    /**
     * Image overlay of the selected record. At most one exists: addBitmapOnMap replaces it, and
     * every selection change drops it.
     */
    private RasterTileLayer bitmapLayer;
    /**
     * Camera state saved by hiddenLayout and restored by showLayoutFromStack. focusPos stays null
     * until the screen is first hidden, which makes the restore a no-op.
     */
    private float zoom;
    private MapPos focusPos;
    private ProgressDialog mProgressDialog;
    private ProgressDialog progressDialog;
    /**
     * Tracks subscriptions from sendNewCloudQueryOld. destroyLayout disposes and nulls it, so the
     * send path creates a new one when it is needed.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Out-parameter buffers filled by CloudQueryInterface and database calls. They are reused
     * across calls, so each is read right after the call that fills it.
     */
    private final StringBuffer strCloudAreaCode = new StringBuffer();
    private final StringBuffer strLocationName = new StringBuffer();
    private final StringBuffer returnId = new StringBuffer();
    private final StringBuffer strErr = new StringBuffer();
    /**
     * Services being sent by sendNewCloudQueryOld. The Rx background task iterates this field
     * itself, not a local copy.
     */
    private List<CloudService> cloudServices;//待分析的云查询
    /**
     * Non-null exactly while the receiver is registered; registBroadcast and unregistBroadcast
     * test and reset it.
     */
    private CloudResultReciver cloudResultReciver;
    /**
     * Task info attached by the three-argument showLayout. It is passed to detail and camera
     * screens only while the selected card is the one at originIndex.
     */
    private ConfigTaskInfo originTaskInfo;
    private int originIndex;

    /**
     * Progress dialog for latest-imagery requests, created once in the constructor and reused for
     * every request.
     */
    private final ProgressDialog m_satelliteImageryProgressDlg;
    private RasterTileLayer satelliteImageryLayer;
    private ImageView ivSatellite;

    /**
     * The context is cast to MainActivity, so only that activity can host this manager. The map
     * view, projection and imagery dialog are fetched once here.
     */
    public IQueryCardMgr(Context context, ViewGroup uiContainer, UIManager uiManager) {
        super(context, uiContainer, uiManager);
        MainActivity mainActivity = (MainActivity) context;
        mMapView = mainActivity.getMapView();
        m_satelliteImageryProgressDlg = ProgressDilogUtil.getProgressDialog((MainActivity) mContext);
        m_proj = mainActivity.getProjection();
    }

    @Override
    protected void addLayout() {
        // Not attached yet: inflate and bind listeners only when rootLayout is null, then attach
        // at full size. destroyLayout nulls rootLayout, so the next add inflates afresh. Already
        // attached: hiddenLayout only set it GONE, so making it visible is enough.
        if (!ViewUtil.checkViewAdded(mUiContainer, rootLayout)) {
            if (rootLayout == null) {
                initUI();
                bindClick();
            }
            //添加布局
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams
                    (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(rootLayout, params);
        } else {
            rootLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void backBtnClick() {
        // Teardown comes first, so the record layers are gone before the plain map and its buttons
        // are shown again.
        destroyLayout();
        ((MainActivity) mContext).showMap();
        ((MainActivity) mContext).showMapButtons();
        super.backBtnClick();
    }

    @Override
    public void destroyLayout() {
        // Full teardown: the view, satellite layer, marker layer and image overlay leave the map.
        // Records, markers and task info are dropped, pending sends are disposed and the receiver
        // is unregistered. selIndex and originIndex keep their values.
        if (rootLayout != null) {
            mUiContainer.removeView(rootLayout);
            rootLayout = null;
        }
        dismissSatelliteImagery();
        clickOpenSattlite = false;
        if (m_layerIQuerys != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerIQuerys);
            m_layerIQuerys = null;
        }
        if (bitmapLayer != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(bitmapLayer);
            bitmapLayer = null;
        }

        if (satelliteImageryLayer != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(satelliteImageryLayer);
            satelliteImageryLayer = null;
        }

        iQueryBeanList = null;
        pointList = null;
        originTaskInfo = null;
        // A disposed CompositeDisposable disposes anything added later at once, so the field is
        // nulled and the send path creates a new one lazily.
        if (compositeDisposable != null && !compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
            compositeDisposable = null;
        }
        unregistBroadcast();
    }

    @Override
    public void hiddenLayout() {
        // Parks the screen while another manager takes over. The view stays inflated but GONE, the
        // markers leave the map with their reference kept, and the camera is saved. The image
        // overlay and satellite layer stay on the map.
        if (rootLayout != null) {
            rootLayout.setVisibility(View.GONE);
        }
        if (m_layerIQuerys != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerIQuerys);
        }
        zoom = ((MainActivity) mContext).getMapView().getZoom();
        focusPos = ((MainActivity) mContext).getMapView().getFocusPos();
    }

    @Override
    public void showLayout() {
        // Order matters: addLayout inflates views and the adapter, initLayer creates the fresh
        // marker source that addIQuerysOnMapLayer fills, and the receiver registers only once.
        super.showLayout();
        addLayout();
        initLayer();
        registBroadcast();
        EnumDataManager.init(mMapView.getContext(), PubDef.ENUM_DB_PATH);
    }

    public void showLayout(List<IQueryBean> iQueryBeans, int index) {
        // selIndex is set before setCurrentItem, so any onPageSelected it fires calls
        // focusToIQuery with equal indices, which does nothing. The explicit focusToIQuery(-1,
        // index) then always does the focusing, even when the pager was already on that page.
        showLayout();
        iQueryBeanList = iQueryBeans;
        selIndex = index;
        addIQuerysOnMapLayer();
        if (adapter != null) {
            adapter.updateData(iQueryBeans);
            viewPager.setCurrentItem(index);
        }
        resetCloudIcon();
        focusToIQuery(-1, selIndex);
        // 删除未确认的媒体记录
        IQueryDbManager.getInstance().deleteMedia("f_isApply = 0 ", null);
    }

    public void showLayout(List<IQueryBean> iQueryBeans, int index, ConfigTaskInfo taskInfo) {
        // Only this overload records the origin task. The two-argument overload keeps the previous
        // originIndex and originTaskInfo, and destroyLayout clears only originTaskInfo.
        originIndex = index;
        originTaskInfo = taskInfo;
        showLayout(iQueryBeans, index);
    }

    @Override
    public void showLayoutFromStack() {
        // Counterpart of hiddenLayout: it re-attaches or re-shows the view, puts the kept marker
        // layer back, and restores the saved focus and zoom without animation.
        addLayout();
        if (m_layerIQuerys != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerIQuerys);
        }
        if (focusPos != null) {
            ((MainActivity) mContext).getMapView().setFocusPos(focusPos, 0);
            ((MainActivity) mContext).getMapView().setZoom(zoom, 0);
        }
    }

    @Override
    protected boolean isVisible() {
        return rootLayout != null && rootLayout.getVisibility() == View.VISIBLE;
    }

    public boolean isVisiblity() {
        return isVisible();
    }

    /**
     * Looks up all controls and builds the pager adapter. It is reached only from addLayout when
     * rootLayout is null, so listeners are never bound twice on one inflated view.
     */
    private void initUI() {
        if (rootLayout == null) {
            rootLayout = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.iquery_map_card_layout, null);
        }
        titleBack = rootLayout.findViewById(R.id.title_back);
        title_view_more = rootLayout.findViewById(R.id.title_view_more);
        title_view_list = rootLayout.findViewById(R.id.title_view_list);
        widgets = rootLayout.findViewById(R.id.snap_detail_widgets);
        ivFocus = rootLayout.findViewById(R.id.snap_detail_iv_focus);
        ivLocate = rootLayout.findViewById(R.id.snap_detail_iv_locate);
        ivNav = rootLayout.findViewById(R.id.snap_detail_iv_nav);
        ivCloud = rootLayout.findViewById(R.id.snap_detail_iv_cloud);
        viewPager = rootLayout.findViewById(R.id.iquery_map_viewpager);
        tvIndex = rootLayout.findViewById(R.id.iquery_map_card_index_tv);
        ivSatellite = rootLayout.findViewById(R.id.snap_detail_iv_satellite);
        iPhotoHistory = rootLayout.findViewById(R.id.snap_detail_iv_photo_history);
        initAdapter();
    }

    private void initAdapter() {
        // Three pages on each side stay alive. The transformer scales card height by 1 −
        // 0.2·position²: the centred card (0) keeps 1, a half-swiped card (0.5) gets 0.95, and a
        // neighbour (±1) gets 0.8.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setPageMargin(DensityUtil.dip2px(mContext, 10));
        viewPager.setPageTransformer(true, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                float f = Math.abs(position);
                page.setScaleY((float) (1 - 0.2 * (f * f)));
            }
        });
        // The adapter starts on an empty list, and any list left from before is cleared here.
        // showLayout(list, index) later swaps in real data through updateData.
        if (iQueryBeanList == null) {
            iQueryBeanList = new ArrayList<IQueryBean>();
        } else {
            iQueryBeanList.clear();
        }
        adapter = new IQueryCardAdapter(iQueryBeanList);
        // showDetail opens the info dialog. toEditInfo and toTakeMedia both go through
        // seeIQueryDetail, which applies the expiry and distance checks before the detail or
        // camera screen opens.
        adapter.setOnItemClickListener(new IQueryCardAdapter.OnItemClickListener() {
            @Override
            public void showDetail(int index, IQueryBean bean) {
                showPopupDetailInfo(bean);
            }

            @Override
            public void toEditInfo(int index, IQueryBean iQueryBean) {
                seeIQueryDetail(iQueryBean, false);
            }

            @Override
            public void toTakeMedia(int index, IQueryBean iQueryBean) {
                Log.i("IQueryCardMgr", "15:07_toTakeMedia: index:" + index);
                seeIQueryDetail(iQueryBean, true);
            }
        });
        viewPager.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int i) {
                // The bound check skips pages beyond the data. focusToIQuery gets the old selIndex
                // as its previous selection before the field is overwritten, because it needs that
                // value to restore the old marker.
                if (i < iQueryBeanList.size()) {
                    focusToIQuery(selIndex, i);
                    selIndex = i;
                    resetCloudIcon();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        iPhotoHistory.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the photo history page at the selected record's stored query point, with
                // no GCJ-02 shift.
                double lat = getGalleryCenter().dLat;
                double lng = getGalleryCenter().dLon;
                new PhotoHistoryH5Dialog((MainActivity) mContext)
                        .setLatLon(lat, lng).show();
            }
        });
    }

    private void bindClick() {
        titleBack.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) mContext).onBackPressed();
            }
        });
        title_view_more.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupMore();
            }
        });
        // Switches to the list manager and leaves this screen parked, so it can come back later.
        title_view_list.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hiddenLayout();
                mUiMgr.getiQueryListMgr().showLayout();
            }
        });
        ivFocus.setOnClickListener(this);
        ivLocate.setOnClickListener(this);
        ivNav.setOnClickListener(this);
        ivCloud.setOnClickListener(this);
        // Icon and flag flip together on each tap: one drawable while the overlay is requested,
        // the other after dismissSatelliteImagery removes it.
        ivSatellite.setOnClickListener(v -> {
            if (!clickOpenSattlite) {
                ivSatellite.setImageResource(R.drawable.icon_focus_satellite_close2);
                showSatelliteImagery();
            } else {
                ivSatellite.setImageResource(R.drawable.icon_focus_satellite_open2);
                dismissSatelliteImagery();
            }
            clickOpenSattlite = !clickOpenSattlite;
        });
    }

    private void dismissSatelliteImagery() {

        // Removes only the latest-imagery layer; the record image overlay and markers are
        // untouched.
        if (satelliteImageryLayer != null) {
            mMapView.getLayers().remove(satelliteImageryLayer);
            satelliteImageryLayer = null;
        }
    }

    private void showPopupMore() {

        // Overflow menu whose items dismiss it and then delegate through callOnClick to the
        // existing toolbar controls, so each action keeps a single implementation.
        View view = LayoutInflater.from(mContext).inflate(R.layout.pop_window_iquery_card_more, null, false);
        // MATCH_PARENT for both sizes, so the popup covers the screen. A tap on its root,
        // outside the items, dismisses it.
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        View navItem = view.findViewById(R.id.ly_more_nav);
        View imgItem = view.findViewById(R.id.ly_more_satellite);
        View listItem = view.findViewById(R.id.ly_more_list);
        View photoItem = view.findViewById(R.id.ly_more_history_img);
        // The list entry is hidden when the screen was opened with a task.
        int vis = originTaskInfo != null ? View.GONE : View.VISIBLE;
        listItem.setVisibility(vis);
        navItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                ivNav.callOnClick();
            }
        });
        imgItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                ivSatellite.callOnClick();
            }
        });
        listItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                title_view_list.callOnClick();
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        photoItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                showHistoryImg();
            }
        });
        PopupWindowUtil.showAsDropDown(popupWindow, title_view_more);
    }

    private void initLayer() {
        // A KD-tree-indexed source in the map projection. Each call creates a new source and layer
        // and adds them to the map.
        m_iquerys = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_layerIQuerys = new VectorLayer(m_iquerys);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerIQuerys);
    }

    private void addIQuerysOnMapLayer() {
        // Places one marker per record. Stored coordinates are WGS84 longitude and latitude; on a
        // GCJ-02 base map they are shifted first and then projected into map units.
        if (iQueryBeanList == null) {
            return;
        }
        if (pointList == null) {
            pointList = new ArrayList<Point>();
        } else {
            pointList.clear();
        }
        for (IQueryBean iQueryBean : iQueryBeanList) {
            MapPos mapPos84;
            if (mApp.is_gcj02) {
                mapPos84 = GCJ02Util.gps84ToGcj02(iQueryBean.queryLon, iQueryBean.queryLat);
                mapPos84 = PubDef.getPosOnMapFrom84(m_proj, mapPos84);
            } else {
                mapPos84 = new MapPos(iQueryBean.queryLon, iQueryBean.queryLat);
                mapPos84 = PubDef.getPosOnMapFrom84(m_proj, mapPos84);
            }
            PointStyle pointStyle = getPointStyle(iQueryBean);
            Point glocMainPoint = new Point(mapPos84, pointStyle);
            // This metadata is the only link focusToIQuery uses to match a marker to its record.
            glocMainPoint.setMetaDataElement("id", new Variant(iQueryBean.requestId));
            m_iquerys.add(glocMainPoint);
            pointList.add(glocMainPoint);
        }
    }

    private PointStyle getPointStyle(IQueryBean iQueryBean) {
        // Uses one drawable when getBizIdList is empty and another otherwise, at style size 20, so
        // the two kinds of record can be told apart on the map.
        PointStyleBuilder pointStyleBuilder = new PointStyleBuilder();
        Bitmap bitmap;
        if (CollectionUtil.isEmpty(iQueryBean.getBizIdList())) {
            bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_iquery_onmap_yellow);
        } else {
            bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_iquery_onmap_blue);
        }
        com.garralin.mobile.graphics.Bitmap bitmap_cs = BitmapUtils.createBitmapFromAndroidBitmap(bitmap);
        pointStyleBuilder.setBitmap(bitmap_cs);
        pointStyleBuilder.setSize(20);
        return pointStyleBuilder.buildStyle();
    }

    /**
     * @Description:添加覆盖物到地图上
     */
    private void addIQueryBitmap(IQueryBean iQueryBean) {
        // Returns silently unless the record has a location string and a local image path that
        // exists and decodes. location is a JSON array of [x, y] pairs in WGS84. Pairs with fewer
        // than two numbers are skipped, and a parse error is only printed.
        if (TextUtils.isEmpty(iQueryBean.location)) {
            return;
        }
        if (TextUtils.isEmpty(iQueryBean.imageLocal)) {
            return;
        }
        File imageLocalFile = new File(iQueryBean.imageLocal);
        if (!imageLocalFile.exists()) {
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(iQueryBean.imageLocal);
        if (bitmap == null) {
            return;
        }
        try {
            JSONArray jsonArray = new JSONArray(iQueryBean.location);
            if (jsonArray.length() > 0) {
                List<MapPos> mapPosList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONArray pointArray = jsonArray.getJSONArray(i);
                    if (pointArray.length() > 1) {
                        mapPosList.add(new MapPos(pointArray.getDouble(0), pointArray.getDouble(1)));
                    }
                }
                // The first two pairs are taken as opposite corners and expanded to (x1,y2),
                // (x2,y2), (x2,y1), (x1,y1). For [[110,30],[111,31]] that gives (110,31),
                // (111,31), (111,30), (110,30). addBitmapOnMap relies on this order: corners 0–1
                // form one edge and 0–3 the adjacent one.
                if (CollectionUtil.isNotEmpty(mapPosList) && mapPosList.size() >= 2) {
                    MapPos mapPos1 = mapPosList.get(0);
                    MapPos mapPos2 = mapPosList.get(1);
                    MapPos mapPos3 = new MapPos(mapPos1.getX(), mapPos2.getY());
                    MapPos mapPos4 = mapPos2;
                    MapPos mapPos5 = new MapPos(mapPos2.getX(), mapPos1.getY());
                    MapPos mapPos6 = mapPos1;
                    List<MapPos> list = new ArrayList<>();
                    list.add(mapPos3);
                    list.add(mapPos4);
                    list.add(mapPos5);
                    list.add(mapPos6);
                    addBitmapOnMap(bitmap, list);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void addBitmapOnMap(Bitmap bitmap, List<MapPos> pois) {
        // Replaces any previous record overlay, then pins the bitmap with three control points.
        // Bitmap pixels (0,height), (width,height) and (width,0) are matched to map points A, B
        // and C. The corners are projected into base-projection units and also kept as GeoPoints
        // for the final zoom.
        if (bitmapLayer != null) {
            mMapView.getLayers().remove(bitmapLayer);
            bitmapLayer = null;
        }
        if (CollectionUtil.isEmpty(pois)) {
            return;
        }
        BitmapOverlayRasterTileDataSource source;
        com.garralin.mobile.graphics.Bitmap bitmap_cs = BitmapUtils.createBitmapFromAndroidBitmap(bitmap);

        MapPosVector mapPosVector = new MapPosVector();
        ScreenPosVector screenPosVector = new ScreenPosVector();
        final ScreenPos scPos1 = new ScreenPos(0, bitmap.getHeight());
        final ScreenPos scPos2 = new ScreenPos(bitmap.getWidth(), bitmap.getHeight());
        final ScreenPos scPos3 = new ScreenPos(bitmap.getWidth(), 0);
        screenPosVector.add(scPos1);
        screenPosVector.add(scPos2);
        screenPosVector.add(scPos3);
        List<MapPos> posList = new ArrayList<MapPos>();
        ArrayList<GeoPoint> geoList = new ArrayList<GeoPoint>();
        if (CollectionUtil.isNotEmpty(pois)) {
            for (MapPos poi : pois) {
                posList.add(PubDef.getPosOnMapFrom84(mMapView.getOptions().getBaseProjection(), poi));
                geoList.add(PubDef.MapPos84ToGeoPoint(poi));
            }
        }
        // w is the length of edge 0–1 and h of edge 0–3, in map units. bh is the height the bitmap
        // would take at width w while keeping its own aspect ratio. At least four corners are
        // required, otherwise get(3) throws.
        double w = Math.sqrt(Math.pow(posList.get(1).getX() - posList.get(0).getX(), 2) + Math.pow(posList.get(1).getY() - posList.get(0).getY(), 2));
        double h = Math.sqrt(Math.pow(posList.get(0).getX() - posList.get(3).getX(), 2) + Math.pow(posList.get(0).getY() - posList.get(3).getY(), 2));
        double bh = bitmap.getHeight() * w / bitmap.getWidth();
        MapPos mapPos1 = posList.get(0);
        MapPos mapPos2 = posList.get(1);
        MapPos mapPos3 = posList.get(2);
        MapPos mapPos4 = posList.get(3);

        // A, B and C lie on edges 0–3 and 1–2, centred on each edge's midpoint and spread by bh
        // instead of h. The image therefore keeps its aspect ratio and sits centred across the
        // box. Example: corners (0,100), (200,100), (200,0), (0,0) with a 400×100 bitmap give
        // w=200, h=100, bh=50, so A=(0,75), B=(200,75), C=(200,25). When bh equals h, they are
        // exactly corners 0, 1 and 2.
        double dAx = ((mapPos1.getX() + mapPos4.getX()) / 2) + (mapPos1.getX() - mapPos4.getX()) * (bh / h) / 2;
        double dAy = ((mapPos1.getY() + mapPos4.getY()) / 2) + (mapPos1.getY() - mapPos4.getY()) * (bh / h) / 2;
        MapPos poiA = new MapPos(dAx, dAy);

        double dBx = ((mapPos2.getX() + mapPos3.getX()) / 2) + (mapPos2.getX() - mapPos3.getX()) * (bh / h) / 2;
        double dBy = ((mapPos2.getY() + mapPos3.getY()) / 2) + (mapPos2.getY() - mapPos3.getY()) * (bh / h) / 2;
        MapPos poiB = new MapPos(dBx, dBy);

        double dCx = ((mapPos2.getX() + mapPos3.getX()) / 2) - (mapPos2.getX() - mapPos3.getX()) * (bh / h) / 2;
        double dCy = ((mapPos2.getY() + mapPos3.getY()) / 2) - (mapPos2.getY() - mapPos3.getY()) * (bh / h) / 2;
        MapPos poiC = new MapPos(dCx, dCy);

        mapPosVector.add(poiA);
        mapPosVector.add(poiB);
        mapPosVector.add(poiC);
        source = new BitmapOverlayRasterTileDataSource(1, 18, bitmap_cs,
                mMapView.getOptions().getBaseProjection(), mapPosVector, screenPosVector);
        bitmapLayer = new RasterTileLayer(source);
        bitmapLayer.setTileSubstitutionPolicy(TileSubstitutionPolicy.TILE_SUBSTITUTION_POLICY_VISIBLE);
        // Half opacity keeps the base map visible under the record image.
        bitmapLayer.setLayerOpacity(0.5f);
        ((MainActivity) mContext).getMapView().getLayers().add(bitmapLayer);
        zoomToBound(geoList);
    }

    private void addBitmapOnMapBySatellite(Bitmap bitmap, List<MapPos> pois) {
        // Uses the same control-point placement as addBitmapOnMap, but for the latest-imagery
        // layer. It replaces only satelliteImageryLayer and keeps full opacity. Its corners come
        // from the imagery result, so there must be four or more, in the same edge order.
        if (satelliteImageryLayer != null) {
            mMapView.getLayers().remove(satelliteImageryLayer);
            satelliteImageryLayer = null;
        }
        if (CollectionUtil.isEmpty(pois)) {
            return;
        }
        BitmapOverlayRasterTileDataSource source;
        com.garralin.mobile.graphics.Bitmap bitmap_cs = BitmapUtils.createBitmapFromAndroidBitmap(bitmap);

        MapPosVector mapPosVector = new MapPosVector();
        ScreenPosVector screenPosVector = new ScreenPosVector();
        final ScreenPos scPos1 = new ScreenPos(0, bitmap.getHeight());
        final ScreenPos scPos2 = new ScreenPos(bitmap.getWidth(), bitmap.getHeight());
        final ScreenPos scPos3 = new ScreenPos(bitmap.getWidth(), 0);
        screenPosVector.add(scPos1);
        screenPosVector.add(scPos2);
        screenPosVector.add(scPos3);
        List<MapPos> posList = new ArrayList<MapPos>();
        ArrayList<GeoPoint> geoList = new ArrayList<GeoPoint>();
        if (CollectionUtil.isNotEmpty(pois)) {
            for (MapPos poi : pois) {
                posList.add(PubDef.getPosOnMapFrom84(mMapView.getOptions().getBaseProjection(), poi));
                geoList.add(PubDef.MapPos84ToGeoPoint(poi));
            }
        }
        double w = Math.sqrt(Math.pow(posList.get(1).getX() - posList.get(0).getX(), 2) + Math.pow(posList.get(1).getY() - posList.get(0).getY(), 2));
        double h = Math.sqrt(Math.pow(posList.get(0).getX() - posList.get(3).getX(), 2) + Math.pow(posList.get(0).getY() - posList.get(3).getY(), 2));
        double bh = bitmap.getHeight() * w / bitmap.getWidth();
        MapPos mapPos1 = posList.get(0);
        MapPos mapPos2 = posList.get(1);
        MapPos mapPos3 = posList.get(2);
        MapPos mapPos4 = posList.get(3);

        double dAx = ((mapPos1.getX() + mapPos4.getX()) / 2) + (mapPos1.getX() - mapPos4.getX()) * (bh / h) / 2;
        double dAy = ((mapPos1.getY() + mapPos4.getY()) / 2) + (mapPos1.getY() - mapPos4.getY()) * (bh / h) / 2;
        MapPos poiA = new MapPos(dAx, dAy);

        double dBx = ((mapPos2.getX() + mapPos3.getX()) / 2) + (mapPos2.getX() - mapPos3.getX()) * (bh / h) / 2;
        double dBy = ((mapPos2.getY() + mapPos3.getY()) / 2) + (mapPos2.getY() - mapPos3.getY()) * (bh / h) / 2;
        MapPos poiB = new MapPos(dBx, dBy);

        double dCx = ((mapPos2.getX() + mapPos3.getX()) / 2) - (mapPos2.getX() - mapPos3.getX()) * (bh / h) / 2;
        double dCy = ((mapPos2.getY() + mapPos3.getY()) / 2) - (mapPos2.getY() - mapPos3.getY()) * (bh / h) / 2;
        MapPos poiC = new MapPos(dCx, dCy);

        mapPosVector.add(poiA);
        mapPosVector.add(poiB);
        mapPosVector.add(poiC);
        source = new BitmapOverlayRasterTileDataSource(1, 18, bitmap_cs,
                mMapView.getOptions().getBaseProjection(), mapPosVector, screenPosVector);
        satelliteImageryLayer = new RasterTileLayer(source);
        satelliteImageryLayer.setTileSubstitutionPolicy(TileSubstitutionPolicy.TILE_SUBSTITUTION_POLICY_VISIBLE);
        ((MainActivity) mContext).getMapView().getLayers().add(satelliteImageryLayer);
        zoomToBound(geoList);
    }

    /**
     * @Description:缩放到图片范围
     */
    private boolean focusAndZoomToBitmap(List<MapPos> bitmapPoints) {
        // Converts WGS84 map positions to GeoPoints and fits the map to them; the result is always
        // true.
        ArrayList<GeoPoint> wgs84List = new ArrayList<GeoPoint>();
        if (CollectionUtil.isNotEmpty(bitmapPoints)) {
            for (MapPos bitmapPoint : bitmapPoints) {
                wgs84List.add(PubDef.MapPos84ToGeoPoint(bitmapPoint));
            }
        }
        zoomToBound(wgs84List);
        return true;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.snap_detail_iv_focus) {
            // Focus button: fits the map to every pair in the selected record's location, not only
            // the two box corners. A missing or unparsable location leaves the list empty and
            // shows a toast.
            if (CollectionUtil.isEmpty(iQueryBeanList)) return;
            if (selIndex < 0 || selIndex >= iQueryBeanList.size()) return;
            List<MapPos> mapPosList = new ArrayList<>();
            JSONArray jsonArray;
            try {
                jsonArray = new JSONArray(iQueryBeanList.get(selIndex).location);
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONArray pointArray = jsonArray.getJSONArray(i);
                        if (pointArray.length() > 1) {
                            mapPosList.add(new MapPos(pointArray.getDouble(0), pointArray.getDouble(1)));
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (CollectionUtil.isNotEmpty(mapPosList)) {
                focusAndZoomToBitmap(mapPosList);
            } else {
                Toast.makeText(mContext, "没有坐标范围", Toast.LENGTH_SHORT).show();
            }
        } else if (view.getId() == R.id.snap_detail_iv_locate) {
            locate(true);
        } else if (view.getId() == R.id.snap_detail_iv_nav) {
            navToGallery();
        } else if (view.getId() == R.id.snap_detail_iv_cloud) {
            // Cloud button: a boundary WKT is required. With no stored request id a new cloud
            // query is sent; otherwise the existing results are opened.
            if (CollectionUtil.isEmpty(iQueryBeanList)) return;
            if (selIndex < 0 || selIndex >= iQueryBeanList.size()) return;
            IQueryBean iQueryBean = iQueryBeanList.get(selIndex);
            if (TextUtils.isEmpty(iQueryBean.getImgLocWkt())) {
                ToastUtil.showMsg(mContext, "边界为空");
                return;
            }
            if (TextUtils.isEmpty(iQueryBean.requestId_normal)) {
                sendNewCloudQuery(iQueryBean);
            } else {
                seeCloudDetail(iQueryBean.requestId_normal);
            }
        }
    }

    /**
     * @Description:定位
     */
    private boolean locate(boolean isNeedToast) {
        // Takes the shared location overlay lazily, then asks LocUtil to locate, which reports a
        // warning type through the AtomicInteger. Type 3 returns false, with a toast only when one
        // is asked for. Type 1 warns and goes on.
        if (myLocationOverlay == null) {
            myLocationOverlay = mApp.getMyLocationOverlay();
        }
        AtomicInteger locWarnType = new AtomicInteger();
        LocUtil.locate(myLocationOverlay, Common.IS_LOCATE_BY_CELL, mApp.getGaodeLocation(),
                60000L, mApp.getGaodedLocationTime(
                ), 200, locWarnType
        );
        Log.i("setLocate", "locWarnType:" + locWarnType);
        if (locWarnType.get() == 3) {
            if (isNeedToast) {
                ToastUtil.showMsg(mContext, "暂未定位到您的位置");
            }
            return false;
        } else if (locWarnType.get() == 1) {
            if (isNeedToast) {
                ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
            }
        }

        //得到地图中心坐标
        MapPos newLoca = ((MainActivity) mContext).getMapView().getFocusPos();
        // If the map focus is still within 10 E6 units (0.00001°) of the last recentring on both
        // axes, the map is already on the user and nothing moves. Otherwise it recentres at zoom
        // 16 on the current fix, and the resulting focus becomes the new lastLoca.
        GeoPoint newGeoLoca = PubDef.getGeoPointFromPosOnMap(m_proj, newLoca);
        if (lastLoca != null) {
            if (Math.abs(lastLoca.getLongitudeE6() - newGeoLoca.getLongitudeE6()) <= 10 && Math.abs(lastLoca.getLatitudeE6() - newGeoLoca.getLatitudeE6()) <= 10) {
                return true;
            }
            //不在定位点时，则定位到该处
            zoomToCenter(myLocationOverlay.getMyLocation(), 16);
        } else {
            zoomToCenter(myLocationOverlay.getMyLocation(), 16);
        }
        newLoca = ((MainActivity) mContext).getMapView().getFocusPos();
        newGeoLoca = PubDef.getGeoPointFromPosOnMap(m_proj, newLoca);
        lastLoca = newGeoLoca; //记下定位地点
        return true;
    }

    /**
     * @Description:导航到遥感卡片
     */
    private void navToGallery() {
        //判断在线登录和联网状态
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        // A zero latitude or longitude counts as no destination. getGalleryCenter leaves the point
        // unfilled when selIndex is out of range.
        PubDef.GwPoint center = getGalleryCenter();
        if (center.dLat == 0 || center.dLon == 0) {
            ToastUtil.showMsg(mContext, "无地块边界或照片，无法设置目的地！");
            return;
        }
        // Two map apps are looked up by package name. If both are installed the user chooses; if
        // one is installed it is used directly with type 1 or 2; if neither is, the case is
        // toasted and logged.
        boolean isInstallBaiDu = MapUtil.isInstalled(mContext, "com.baidu.BaiduMap");
        boolean isInstallGaoDe = MapUtil.isInstalled(mContext, "com.autonavi.minimap");
        if (isInstallBaiDu && isInstallGaoDe) {
            showGuideDialog(center);
        } else {
            if (isInstallBaiDu) {
                intoGuideMap(1, center);
            } else if (isInstallGaoDe) {
                intoGuideMap(2, center);
            } else {
                ToastUtil.showMsg(mContext, "没有安装百度地图或高德地图");
                LogManager.saveErrLog(mContext, "没有安装百度地图或高德地图");
            }
        }
    }

    private PubDef.GwPoint getGalleryCenter() {
        // Returns the selected record's coordinates as stored, with no GCJ-02 shift. It expects
        // iQueryBeanList to be set.
        PubDef.GwPoint center = new PubDef.GwPoint();
        if (selIndex >= 0 && selIndex < iQueryBeanList.size()) {
            center.dLon = iQueryBeanList.get(selIndex).queryLon;
            center.dLat = iQueryBeanList.get(selIndex).queryLat;
        }
        return center;
    }

    private void showGuideDialog(final PubDef.GwPoint center) {
        GuideDialog dialog = new GuideDialog(mContext);
        dialog.setOnChoiceMapDialogListener(new GuideDialog.OnChoiceMapDialogListener() {
            @Override
            public void choiceMap(int mapType) {
                intoGuideMap(mapType, center);
            }
        });
        // The width is applied after show(), once the dialog window exists, and is set to 85% of
        // the display width. The chosen map type is passed on to intoGuideMap.
        dialog.show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
        params.width = (int)
                (((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth() * 0.85);
        dialog.getWindow().setAttributes(params);
    }

    /**
     * @Description:跳转到第三方地图进行导航，1为百度地图，其他为高德地图
     */
    private void intoGuideMap(int mapType, PubDef.GwPoint pos) {
        // Type 1 builds the first app's navigation URI; any other type builds the second app's
        // route URI, both with latitude first. Each branch first runs a survey-logic check on pos.
        // If the check fails, the text collected in the local error buffer is toasted and logged,
        // and no activity starts.
        Intent intent = new Intent();
        StringBuffer error = new StringBuffer();
        if (mapType == 1) {
            if (!mApp.getSurveyLogic().getBaiDu(pos, error)) {
                ToastUtil.showMsg(mContext, "导航失败" + error);
                LogManager.saveErrLog(mContext, "百度导航失败" + error);
                return;
            }
            intent.setData(Uri.parse("baidumap://map/navi?location=" + pos.dLat + "," + pos.dLon));  //跳转到百度地图
        } else {
            if (!mApp.getSurveyLogic().getGaoDe(pos, error)) {
                ToastUtil.showMsg(mContext, "导航失败" + error);
                LogManager.saveErrLog(mContext, "高德导航失败" + error);
                return;
            }
            intent.setData(Uri.parse("androidamap://route?sourceApplication=softname&dlat=" +
                    pos.dLat + "&dlon=" + pos.dLon +
                    "&dname=目的地&dev=0&m=0&t=2&showType=1"));  //跳转到高德地图
        }

        mContext.startActivity(intent);
    }

    private void focusToIQuery(int preSel, int cursel) {
        // Moves the selection from preSel to cursel. Equal indices do nothing, and a preSel of -1
        // means there is no previous card. The old image overlay is dropped and the old marker
        // shown again; the new card's marker is hidden while its image stands in for it.
        if (CollectionUtil.isEmpty(iQueryBeanList)) return;
        if (preSel != cursel) {
            if (bitmapLayer != null) {
                mMapView.getLayers().remove(bitmapLayer);
                bitmapLayer = null;
            }
            if (preSel != -1 && preSel >= 0 && preSel < iQueryBeanList.size() && CollectionUtil.isNotEmpty(pointList)) {
                for (Point glocMainPoint : pointList) {
                    String id = glocMainPoint.getMetaDataElement("id").getString();
                    if (id != null && id.equals(iQueryBeanList.get(preSel).requestId)) {
                        glocMainPoint.setVisible(true);
                        break;
                    }
                }
            }
            if (cursel != -1 && cursel >= 0 && cursel < iQueryBeanList.size()) {
                IQueryBean iQueryBean = iQueryBeanList.get(cursel);
                // With only a remote image, the map zooms to the record box now and the overlay
                // follows when the download finishes. Otherwise addIQueryBitmap draws the overlay
                // directly, or returns if its data is missing.
                if (TextUtils.isEmpty(iQueryBean.imageLocal) && !TextUtils.isEmpty(iQueryBean.imageUrl)) {
                    zoomToIQuery(iQueryBean);
                    downloadImage(iQueryBean);
                } else {
                    addIQueryBitmap(iQueryBean);
                }
                if (CollectionUtil.isNotEmpty(pointList)) {
                    for (Point glocMainPoint : pointList) {
                        String id = glocMainPoint.getMetaDataElement("id").getString();
                        if (id != null && id.equals(iQueryBeanList.get(cursel).requestId)) {
                            glocMainPoint.setVisible(false);
                            break;
                        }
                    }
                }
                // One-based counter: cursel 0 of 5 records shows 1/5.
                tvIndex.setText(cursel + 1 + "/" + iQueryBeanList.size());
            }
        }
    }

    /**
     * @Description:定位到地图
     */
    private void zoomToBound(ArrayList<GeoPoint> wgs84List) {
        // Input is WGS84; on a GCJ-02 base map each point is shifted first. The fit area spans the
        // full width, from 90dp below the status bar to 150dp above the bottom edge. Example: at
        // 3× density with a 72px status bar and a 2340px screen, that is rows 342 to 1890. The
        // move is animated with duration 0.5.
        if (mApp.is_gcj02) {
            ArrayList<GeoPoint> gcj02ptList = new ArrayList<>();
            for (GeoPoint pt : wgs84List) {
                GeoPoint ptg = GCJ02Util.gps84ToGcj02Geo(pt);
                gcj02ptList.add(ptg);
            }
            wgs84List = gcj02ptList;
        }
        //获取边界范围
        MapBounds bound = MapUtil.getMapBounds(mMapView.getOptions().getBaseProjection(), wgs84List);
        float left = 0;
        float top = DensityUtil.getStatusBarHeight(mContext) + DensityUtil.dip2px(mContext, 90);
        float right = DensityUtil.getScreenWidth(mContext);
        float bottom = DensityUtil.getScreenHeight(mContext) - DensityUtil.dip2px(mContext, 90 + 60);
        final ScreenPos scPos1 = new ScreenPos(left, top);
        final ScreenPos scPos2 = new ScreenPos(right, bottom);
        ScreenBounds screenBound = new ScreenBounds(scPos1, scPos2);
        ((MainActivity) mContext).getMapView().moveToFitBounds(bound, screenBound, false, 0.5f);
    }

    private void zoomToCenter(GeoPoint geoPoint, float subZoom) {
        ((MainActivity) mContext).getMapView().setZoom(subZoom, 0);
        //获取地图从左上角到右下角两个点坐标范围
        float left = 0;
        float top = DensityUtil.getStatusBarHeight(mContext) + DensityUtil.dip2px(mContext, 90);
        float right = DensityUtil.getScreenWidth(mContext);
        float bottom = DensityUtil.getScreenHeight(mContext) - DensityUtil.dip2px(mContext, 90 + 60);
        final ScreenPos scPos1 = new ScreenPos(left, top);
        final ScreenPos scPos2 = new ScreenPos(right, bottom);
        //地图左上角及右下角点坐标
        MapPos mapPos1 = ((MainActivity) mContext).getMapView().screenToMap(scPos1);
        MapPos mapPos2 = ((MainActivity) mContext).getMapView().screenToMap(scPos2);
        GeoPoint geoPoint1 = PubDef.getGeoPointFromPosOnMap(m_proj, mapPos1);
        GeoPoint geoPoint2 = PubDef.getGeoPointFromPosOnMap(m_proj, mapPos2);
        //以定位点geoPoint为中心(距离，就坐标范围1/2)
        GeoPoint topLeft = new GeoPoint(geoPoint.getLatitudeE6() + Math.abs(geoPoint2.getLatitudeE6() - geoPoint1.getLatitudeE6()) / 2, geoPoint.getLongitudeE6() - Math.abs(geoPoint2.getLongitudeE6() - geoPoint1.getLongitudeE6()) / 2);
        GeoPoint bottomRight = new GeoPoint(geoPoint.getLatitudeE6() - Math.abs(geoPoint2.getLatitudeE6() - geoPoint1.getLatitudeE6()) / 2, geoPoint.getLongitudeE6() + Math.abs(geoPoint2.getLongitudeE6() - geoPoint1.getLongitudeE6()) / 2);
        ArrayList<GeoPoint> lPoint = new ArrayList<>();
        lPoint.add(topLeft);
        lPoint.add(bottomRight);
        zoomToBound(lPoint);
    }

    private void zoomToIQuery(IQueryBean iQueryBean) {
        // Without a location string, only the query point is centred, over 0.1, and only when both
        // coordinates are positive; the zoom is left as it is. With a location, the same
        // four-corner box as addIQueryBitmap is fitted.
        if (iQueryBean == null) return;
        if (TextUtils.isEmpty(iQueryBean.location)) {
            if (iQueryBean.queryLat > 0 && iQueryBean.queryLon > 0) {
                // GeoPoint takes E6 integers, so 30.5 becomes 30500000.
                GeoPoint geoPoint = new GeoPoint((int) (iQueryBean.queryLat * 1E6), (int) (iQueryBean.queryLon * 1E6));
                MapPos mapPos84 = PubDef.getPosOnMapFromGeoPoint(m_proj, geoPoint);
                mMapView.setFocusPos(mapPos84, 0.1f);
            }
            return;
        }
        JSONArray jsonArray;
        try {
            jsonArray = new JSONArray(iQueryBean.location);
            if (jsonArray.length() > 0) {
                List<MapPos> mapPosList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONArray pointArray = jsonArray.getJSONArray(i);
                    if (pointArray.length() > 1) {
                        mapPosList.add(new MapPos(pointArray.getDouble(0), pointArray.getDouble(1)));
                    }
                }
                if (CollectionUtil.isNotEmpty(mapPosList) && mapPosList.size() >= 2) {
                    MapPos pos1 = mapPosList.get(0);
                    MapPos pos2 = mapPosList.get(1);
                    MapPos pos3 = new MapPos(pos1.getX(), pos2.getY());
                    MapPos pos4 = pos2;
                    MapPos pos5 = new MapPos(pos2.getX(), pos1.getY());
                    MapPos pos6 = pos1;
                    // This local list shadows the marker field; the markers are untouched here.
                    List<MapPos> pointList = new ArrayList<>();
                    pointList.add(pos3);
                    pointList.add(pos4);
                    pointList.add(pos5);
                    pointList.add(pos6);
                    ArrayList<GeoPoint> wgs84List = new ArrayList<GeoPoint>();
                    if (CollectionUtil.isNotEmpty(pointList)) {
                        for (MapPos bitmapPoint : pointList) {
                            wgs84List.add(PubDef.MapPos84ToGeoPoint(bitmapPoint));
                        }
                    }
                    zoomToBound(wgs84List);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void downloadImage(IQueryBean iQueryBean) {
        // Runs on a worker thread and saves to USER_PATH/iquery/pic/<tbbh>.jpg, deleting any file
        // of that name first. On success the path is written to the bean and to its database row
        // keyed by xcId. Failures are only logged with strErr.
        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                String targetPath = SurveyApp.USER_PATH + File.separator + "iquery" + File.separator + "pic";
                String targetName = iQueryBean.tbbh + ".jpg";
                //删除相同名称照片
                File localFile = new File(targetPath, targetName);
                if (localFile.exists()) {
                    FileUtil.deleteFile(targetPath + File.separator + targetName);
                }
                boolean isDownSuc = DownloadManager.getInstance(mContext).downloadTransObs(iQueryBean.imageUrl, targetPath, targetName, strErr);
                if (!isDownSuc) { //下载失败
                    Log.e("iquery", "download iquery  download fail: " + strErr);
                    return;
                }
                if (iQueryBean == null) return;
                Log.i("iquery", "card download iquery  download success " + iQueryBean.xcId);
                iQueryBean.imageLocal = targetPath + File.separator + targetName;
                ContentValues cv = new ContentValues();
                cv.put("imageLocal", iQueryBean.imageLocal);
                IQueryDbManager.getInstance().updateIQuery(cv, iQueryBean.xcId);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Back on the UI thread, the overlay is drawn only if this same bean
                        // object is still the selected card. A download that finishes after the
                        // user swiped away, or after the layout was destroyed, draws nothing.
                        if (iQueryBeanList == null || selIndex < 0 || selIndex >= iQueryBeanList.size()
                                || iQueryBeanList.get(selIndex) != iQueryBean) {
                            return;
                        }
                        addIQueryBitmap(iQueryBean);
                    }
                });
            }
        });
    }

    /**
     * Chooses the cloud button icon from the selected record's cloud query. A missing request id
     * is first filled from the stored record with the same tbbh. If it is still missing, the icon
     * is new_cloud_icon_translucent.
     */
    public void resetCloudIcon() {
        if (CollectionUtil.isEmpty(iQueryBeanList)) return;
        if (selIndex < 0 || selIndex >= iQueryBeanList.size()) return;
        IQueryBean iQueryBean = iQueryBeanList.get(selIndex);
        Log.d("ycx", "resetCloudIcon: " + iQueryBean);
        if (TextUtils.isEmpty(iQueryBean.requestId_normal)) {
            IQueryBean queryBean = IQueryDbManager.getInstance().queryIQueryByTbbh(iQueryBean.tbbh);
            if (queryBean != null) {
                iQueryBean.requestId_normal = queryBean.requestId_normal;
                Log.d("ycx", "resetCloudIcon requestId_normal=: " + iQueryBean.requestId_normal);
            } else Log.d("ycx", "resetCloudIcon local null");

        }
        if (TextUtils.isEmpty(iQueryBean.requestId_normal)
                && TextUtils.isEmpty(iQueryBean.requestId_normal)) {
            ivCloud.setImageResource(R.drawable.new_cloud_icon_translucent);
        } else {
            CloudServiceRoot cloudQuery = new CloudServiceRoot();
            cloudQuery.setRequestId(iQueryBean.requestId_normal);
            // Loads the root query and classifies its services. Any service in state 1 gives
            // new_cloud_result_icon_translucent. All in state 3, or no services at all, gives
            // new_cloud_icon_translucent. Any other mix gives new_cloud_ing_icon_translucent.
            // Examples: states [3,3], [0,3] and [1,0] map to the three icons in that order. A
            // failed load leaves the icon unchanged.
            if (CloudDbManager.getInstance(mContext).getNationRootCloudQueryFromDbByRequestId(cloudQuery, strErr)) {
                List<String> stateOnes = new ArrayList<String>();
                List<String> stateThrees = new ArrayList<String>();
                for (BaseCloudService cloudService : cloudQuery.getCloudServices()) {
                    if (cloudService.state == 1) {
                        stateOnes.add(cloudService.tag);
                    } else if (cloudService.state == 3) {
                        stateThrees.add(cloudService.tag);
                    }
                }
                if (stateOnes != null && stateOnes.size() > 0) {
                    ivCloud.setImageResource(R.drawable.new_cloud_result_icon_translucent);
                } else {
                    if (stateThrees.size() == cloudQuery.getCloudServices().size()) {
                        ivCloud.setImageResource(R.drawable.new_cloud_icon_translucent);
                    } else {
                        ivCloud.setImageResource(R.drawable.new_cloud_ing_icon_translucent);
                    }
                }
            }
        }
    }

    private void seeCloudDetail(String requestId) {
        // Classifies the root query's services the same way resetCloudIcon does. When some are in
        // state 1, the screen is parked and one group is opened. The four tag literals are tried
        // in fixed order against the state-1 tags by exact match. Every service whose tag contains
        // the first literal found is then loaded by id and shown, whatever its own state. If none
        // of the four matches, each state-1 tag is matched exactly instead.
        if (TextUtils.isEmpty(requestId)) return;
        CloudServiceRoot cloudQuery = new CloudServiceRoot();
        cloudQuery.setRequestId(requestId);
        if (CloudDbManager.getInstance(mContext).getNationRootCloudQueryFromDbByRequestId(cloudQuery, strErr)) {
            List<String> stateOnes = new ArrayList<String>();
            List<String> stateThrees = new ArrayList<String>();
            for (BaseCloudService cloudService : cloudQuery.getCloudServices()) {
                if (cloudService.state == 1) {
                    stateOnes.add(cloudService.tag);
                } else if (cloudService.state == 3) {
                    stateThrees.add(cloudService.tag);
                }
            }
            if (stateOnes != null && stateOnes.size() > 0) {
                hiddenLayout();
                if (stateOnes.contains("基础查询")) {
                    for (CloudService cloudService : cloudQuery.getCloudServices()) {
                        if (cloudService.tag.contains("基础查询")) {
                            CloudService jcCloudQuery = new CloudService();
                            jcCloudQuery.id = cloudService.id;
                            // A failed load stops with a toast carrying strErr, and this screen
                            // stays parked.
                            if (!CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(jcCloudQuery, strErr)) {
                                ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                return;
                            } else {
                                seeCloudDetail(cloudQuery, jcCloudQuery);
                            }
                        }
                    }
                } else if (stateOnes.contains("专题")) {
                    for (CloudService cloudService : cloudQuery.getCloudServices()) {
                        if (cloudService.tag.contains("专题")) {
                            CloudService ztCloudQuery = new CloudService();
                            ztCloudQuery.id = cloudService.id;
                            if (!CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(ztCloudQuery, strErr)) {
                                ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                return;
                            } else {
                                seeCloudDetail(cloudQuery, ztCloudQuery);
                            }
                        }
                    }
                } else if (stateOnes.contains("高级查询")) {
                    for (CloudService cloudService : cloudQuery.getCloudServices()) {
                        if (cloudService.tag.contains("高级查询")) {
                            CloudService gjCloudQuery = new CloudService();
                            gjCloudQuery.id = cloudService.id;
                            if (!CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(gjCloudQuery, strErr)) {
                                ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                return;
                            } else {
                                seeCloudDetail(cloudQuery, gjCloudQuery);
                            }
                        }
                    }
                } else if (stateOnes.contains("时序查询")) {
                    for (CloudService cloudService : cloudQuery.getCloudServices()) {
                        if (cloudService.tag.contains("时序查询")) {
                            CloudService sxCloudQuery = new CloudService();
                            sxCloudQuery.id = cloudService.id;
                            if (!CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(sxCloudQuery, strErr)) {
                                ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                return;
                            } else {
                                seeCloudDetail(cloudQuery, sxCloudQuery);
                            }
                        }
                    }
                } else {
                    for (String tag : stateOnes) {
                        for (CloudService cloudService : cloudQuery.getCloudServices()) {
                            if (cloudService.tag.equals(tag)) {
                                CloudService newCloudQuery = new CloudService();
                                newCloudQuery.id = cloudService.id;
                                if (!CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(newCloudQuery, strErr)) {
                                    ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                    return;
                                } else {
                                    seeCloudDetail(cloudQuery, newCloudQuery);
                                }
                            }
                        }
                    }
                }
            } else {
                // With no state-1 service, a query whose services are all in state 3 is sent again
                // for the selected record; any other mix only shows a wait message.
                if (stateThrees.size() == cloudQuery.getCloudServices().size()) {
                    //如果全部是待分析的，
                    if (CollectionUtil.isEmpty(iQueryBeanList)) return;
                    if (selIndex < 0 || selIndex >= iQueryBeanList.size()) return;
                    IQueryBean iQueryBean = iQueryBeanList.get(selIndex);
                    sendNewCloudQuery(iQueryBean);
                } else {
                    ToastUtil.showMsg(mContext, "正在分析中，请等待……");
                }
            }
        }
    }

    private void seeCloudDetail(CloudServiceRoot cloudQuery, CloudService cloudChild) {
        // Opens a detail screen for one child service. If two of its analysis items share a
        // display name, the VIP detail manager is used instead of the standard one.
        if (cloudChild == null) return;
        List<CloudQueryItem> typeItems = CloudUtil.getCloudQueryItemsFromAnalyzeTypes(cloudChild.analyzeType_exchange, cloudChild.tag, mApp.getCloudNodeList());
        //判断是否是自定义，有同名的自定义
        Boolean isVipDef = false;
        if (CollectionUtil.isNotEmpty(typeItems)) {
            List<String> textList = new ArrayList<String>();
            for (CloudQueryItem typeItem : typeItems) {
                String itemName = typeItem.getDisplayname();
                if (textList.contains(itemName)) {
                    isVipDef = true;
                    break;
                } else {
                    textList.add(itemName);
                }
            }
        }
        hiddenLayout();
        IQueryBean iQueryBean = null;
        if (!CollectionUtil.isEmpty(iQueryBeanList)) {
            if (selIndex >= 0 && selIndex < iQueryBeanList.size()) {
                iQueryBean = iQueryBeanList.get(selIndex);
                if (iQueryBean != null) {
                    // Missing values in the child are filled from the selected record: area,
                    // centre and WKT. A value that is not positive counts as missing, and the WKT
                    // prefers the image shape over the location WKT.
                    if (!(cloudChild.mj > 0)) cloudChild.mj = iQueryBean.tbmj;
                    if (!(cloudChild.centerLon > 0)) cloudChild.centerLon = iQueryBean.queryLon;
                    if (!(cloudChild.centerLat > 0)) cloudChild.centerLat = iQueryBean.queryLat;
                    if (TextUtils.isEmpty(cloudChild.wkt)) {//优先用航飞;
                        String wkt = !TextUtils.isEmpty(iQueryBean.getImageShape()) ? iQueryBean.getImageShape() : iQueryBean.getImgLocWkt();
                        cloudChild.wkt = wkt;
                    }
                }
            }
        }
        if (isVipDef) {
            // showLayout runs before the setters. The dataid/theone pair is passed only when there
            // is no image shape, and location plus local image only when both are present.
            mUiMgr.getCloudVipDetailNewMgr().showLayout();
            if (iQueryBean != null) {
                if (TextUtils.isEmpty(iQueryBean.getImageShape())
                        && !TextUtils.isEmpty(iQueryBean.dataid) && !TextUtils.isEmpty(iQueryBean.theone)) {
                    mUiMgr.getCloudVipDetailNewMgr().setXcUnique(iQueryBean.dataid, iQueryBean.theone);
                }
                if (!TextUtils.isEmpty(iQueryBean.location) && !TextUtils.isEmpty(iQueryBean.imageLocal)) {
                    mUiMgr.getCloudVipDetailNewMgr().setXcLocAndImg(iQueryBean.location, iQueryBean.imageLocal);
                }
            }
            mUiMgr.getCloudVipDetailNewMgr().setData(cloudQuery, cloudChild, CloudMod.Gallery, null, false, false, null, null);
        } else {
            mUiMgr.getCloudServiceDetailMgr().showLayout();
            if (iQueryBean != null) {
                if (TextUtils.isEmpty(iQueryBean.getImageShape())
                        && !TextUtils.isEmpty(iQueryBean.dataid) && !TextUtils.isEmpty(iQueryBean.theone)) {
                    mUiMgr.getCloudServiceDetailMgr().setXcUnique(iQueryBean.dataid, iQueryBean.theone);
                }
                if (!TextUtils.isEmpty(iQueryBean.location) && !TextUtils.isEmpty(iQueryBean.imageLocal)) {
                    mUiMgr.getCloudServiceDetailMgr().setXcLocAndImg(iQueryBean.location, iQueryBean.imageLocal);
                }
            }
            mUiMgr.getCloudServiceDetailMgr().setData(cloudQuery, cloudChild, CloudMod.Gallery, null, false, false, null, null);
        }
    }

    private void sendNewCloudQuery(IQueryBean iQueryBean) {
            // Either an image shape or both dataid and theone are required. Sending and its checks
            // are left to CloudSendUtil. On success the new request id goes into the bean, the
            // bean is saved with addIQuery, and the button shows the in-progress icon.
            String wkt = iQueryBean.getImageShape();
            if (TextUtils.isEmpty(wkt)
                    && (TextUtils.isEmpty(iQueryBean.dataid) || TextUtils.isEmpty(iQueryBean.theone))) {
                ToastUtil.showMsg(mContext, "边界为空");
                return;
            }

        CloudSendUtil.sendCloudQuery((Activity) mContext,
                wkt,
                iQueryBean.dataid,
                iQueryBean.theone,
                iQueryBean.tbmj,
                iQueryBean.queryLon,
                iQueryBean.queryLat,
                true, new CloudSendUtil.OnSendCloudListener() {
            @Override
            public void afterSendSuccess(String requestId_normal) {
                iQueryBean.requestId_normal = requestId_normal;
                boolean result = IQueryDbManager.getInstance().addIQuery(iQueryBean);
                Log.d("ycx", "accept: " + result + ", " + iQueryBean);
                if (ivCloud != null)
                    ivCloud.setImageResource(R.drawable.new_cloud_ing_icon_translucent);
            }

            @Override
            public void showSendingView() {
                // The progress dialog is created once and reused, and is not shown while the
                // activity is finishing.
                if (mProgressDialog == null) {
                    mProgressDialog = new ProgressDialog(mContext);
                }
                mProgressDialog.setTitle("请稍后...");
                if (ActivityUtil.isActivityFinishing(mContext)) {
                    return;
                }
                mProgressDialog.show();

            }

            @Override
            public void hideSendingView() {
                mProgressDialog.dismiss();
            }

            @Override
            public void noNetOrOffline() {
            }

            @Override
            public void afterFail(boolean isAdded) {
            }
        });
    }

    private void sendNewCloudQueryOld(IQueryBean iQueryBean) {
        // Builds and sends the cloud query in place. It runs the boundary, login and network
        // checks first. Each tag containing the literal is then selected and locked, the other
        // tags are left unselected but changeable, and the services are derived from the tags. If
        // no service results, a tip is toasted.
        String wkt = iQueryBean.getImageShape();
        if (TextUtils.isEmpty(wkt)
                && (TextUtils.isEmpty(iQueryBean.dataid) || TextUtils.isEmpty(iQueryBean.theone))) {
            ToastUtil.showMsg(mContext, "边界为空");
            return;
        }
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        List<CloudTag> cloudTags = CloudUtil.getNationCloudTagsFromNodes(mApp.getCloudNodeList());
        if (cloudTags != null) {
            for (CloudTag cloudTag : cloudTags) {
                if (cloudTag.getTag().contains("基础")) {
                    cloudTag.setSel(true);
                    cloudTag.setCanChangeSel(false);
                } else {
                    cloudTag.setSel(false);
                    cloudTag.setCanChangeSel(true);
                }
            }
        }
        cloudServices = CloudUtil.getNationCloudServicesFromTags(cloudTags);
        if (CollectionUtil.isEmpty(cloudServices)) {
            ToastUtil.showMsg(mContext, mContext.getResources().getString(R.string.no_cloud_query_item_tips));
            return;
        }
        //计算中心坐标
        double avgLat = 0.0;
        double avgLon = 0.0;
        // With a WKT, the text passes through GeometryUtil.wktShapeReplaceSRID, is parsed, and is
        // also written as WKB. The centre is the mean of the geometry's vertices in E6: mLat
        // 30000000 and 31000000 give 61000000 / 2 / 1E6 = 30.5. Without a WKT, the record's query
        // point is used. A parse error aborts with a toast.
        Geometry geometry = null;
        byte[] shpArray = null;
        if (!TextUtils.isEmpty(wkt)) {
            WKTReader reader = new WKTReader();
            WKBWriter writer = new WKBWriter();
            try {
                wkt = GeometryUtil.wktShapeReplaceSRID(wkt);
                geometry = reader.read(wkt);
                shpArray = writer.write(geometry);
            } catch (ParseException e) {
                e.printStackTrace();
                ToastUtil.showMsg(mContext, "获取多边形信息失败：" + e.getMessage());
                return;
            }
            if (geometry != null) {
                List<GeoPoint> list = MapUtil.getGeoPointList(geometry);
                if (CollectionUtil.isNotEmpty(list)) {
                    long sumLat = 0;
                    long sumLon = 0;
                    for (GeoPoint geoPoint : list) {
                        sumLat += geoPoint.mLat;
                        sumLon += geoPoint.mLon;
                    }
                    avgLat = sumLat * 1.f / list.size() / 1E6;
                    avgLon = sumLon * 1.f / list.size() / 1E6;
                }
            } else {
                ToastUtil.showMsg(mContext, "获取多边形失败");
                return;
            }
        } else {
            avgLat = iQueryBean.queryLat;
            avgLon = iQueryBean.queryLon;
        }
        // All services share one request id and request time. Each gets its own random id, which
        // the server's returned id later replaces.
        String requestId = UUID.randomUUID().toString();
        String requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
        for (CloudService cloudService : cloudServices) {
            cloudService.id = UUID.randomUUID().toString();
            cloudService.requestId = requestId;
            cloudService.bh = "";
            // Tablets get a fixed 530×426 picture size; other devices keep the service's values.
            if (PhoneUtil.isPad(mContext)) {
                cloudService.picWidth = 530;
                cloudService.picHeight = 426;
            }
            cloudService.type = 2;
            cloudService.isCoorTrans = 0;
            if (!TextUtils.isEmpty(wkt)) {
                cloudService.wkt = geometry != null ? geometry.toText() : null;
                cloudService.shape = shpArray;
            }
            cloudService.mj = iQueryBean.tbmj;
            // Radius of a circle with the record's area: mj 31416 gives sqrt(31416/π) ≈ 100.
            cloudService.radius = (float) Math.sqrt(cloudService.mj / Math.PI);
            cloudService.centerLat = avgLat;
            cloudService.centerLon = avgLon;
            cloudService.requestTime = requestTime;
            cloudService.mod = CloudMod.Gallery.getValue();
            cloudService.typeMark = 0;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
        }
        mProgressDialog.setTitle("请稍后...");
        // If the activity is finishing, nothing is sent and the dialog is not shown.
        if (ActivityUtil.isActivityFinishing(mContext)) {
            return;
        }
        mProgressDialog.show();
        // The emitter posts each service in turn, and the first failure stops the loop with
        // onError. On success the region code and name, location name and server id are copied in.
        // A local row with the old id is deleted first, so the id swap leaves no stale row.
        Disposable disposable =
                Observable.create(new ObservableOnSubscribe<List<CloudService>>() {
                            @Override
                            public void subscribe(ObservableEmitter<List<CloudService>> sourceEmitter) throws Exception {
                                boolean isSuc = true;
                                for (CloudService cloudService : cloudServices) {
                                    String content = CloudUtil.changeNotArrayDateToJson(cloudService, iQueryBean.dataid, iQueryBean.theone);
                                    if (!CloudQueryInterface.getInstance(mContext).addNewCloudQuery(cloudService.id, cloudService.nodeId, cloudService.requestId,
                                            cloudService.tag, cloudService.typeMark, cloudService.bh, content,
                                            cloudService.centerLon, cloudService.centerLat, CloudMod.valueOf(cloudService.mod),
                                            strCloudAreaCode, strLocationName, returnId, strErr)) {
                                        sourceEmitter.onError(new Throwable("新增云查询请求失败：" + strErr));
                                        isSuc = false;
                                        break;
                                    } else {
                                        PubDef.CountyInfo countyInfo = new PubDef.CountyInfo();
                                        if (UserDbManager.getInstance(mContext).getCountyNameByCode(strCloudAreaCode.toString(), countyInfo, strErr)) {
                                            cloudService.regionName = countyInfo.name;
                                        }
                                        cloudService.regionCode = strCloudAreaCode.toString();
                                        cloudService.locationName = strLocationName.toString();
                                        if (CloudDbManager.getInstance(mContext).isExistCloudId(cloudService.id, strErr)) {
                                            CloudDbManager.getInstance(mContext).delCloudServiceFromDb(cloudService.id, strErr);
                                        }
                                        cloudService.id = returnId.toString();
                                    }
                                }
                                if (isSuc) {
                                    sourceEmitter.onNext(cloudServices);
                                    sourceEmitter.onComplete();
                                } else {
                                    sourceEmitter.onError(new Throwable("新增云查询请求失败"));
                                }
                            }
                        }).
                        compose(RxJavaUtil.<List<CloudService>>transformerToMain()).
                        subscribe(new Consumer<List<CloudService>>() {
                                      @Override
                                      public void accept(List<CloudService> list) throws Exception {
                                          // Sent services are stored with state 0 and a success
                                          // dialog closes itself after 3000 ms. The first
                                          // service's request id links the record to the query,
                                          // and the record is saved.
                                          for (CloudService cloudService : list) {
                                              cloudService.state = 0;
                                              CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, strErr);
                                          }
                                          mProgressDialog.dismiss();
                                          final SuccessDialog successDialog = new SuccessDialog(mContext);
                                          successDialog.setCancelable(false);
                                          successDialog.setCanceledOnTouchOutside(false);
                                          if (ActivityUtil.isActivityFinishing(mContext)) {
                                              return;
                                          }
                                          successDialog.show();
                                          Observable.timer(3000L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                                                  .subscribe(new Consumer<Long>() {
                                                      @Override
                                                      public void accept(Long aLong) throws Exception {
                                                          successDialog.dismiss();
                                                      }
                                                  });
                                          if (CollectionUtil.isNotEmpty(list)) {
                                              iQueryBean.requestId_normal = list.get(0).requestId;
                                            boolean result =  IQueryDbManager.getInstance().addIQuery(iQueryBean);
                                              Log.d("ycx", "accept: " + result+", "+iQueryBean);
                                              if (ivCloud != null)
                                                  ivCloud.setImageResource(R.drawable.new_cloud_ing_icon_translucent);
                                          }
                                      }
                                  },
                                new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        // A message containing the permission-scope literal gets a
                                        // centred notice; any other message gets a long toast.
                                        mProgressDialog.dismiss();
                                        if (!throwable.getMessage().contains("云查询权限范围")) {
                                            ToastUtil.showMsgLongTime(mContext, "云查询请求失败：" + throwable.getMessage());
                                        } else {
                                            ToastUtil.showMsgInCenterLongLager(mContext, "请在您所在的辖区权限范围内操作", Gravity.CENTER);
                                        }
                                    }
                                });
        // destroyLayout may have disposed and nulled the field, so it is recreated before the
        // subscription is tracked.
        if (compositeDisposable == null) {
            compositeDisposable = new CompositeDisposable();
        }
        compositeDisposable.add(disposable);
    }

    private void registBroadcast() {
        // The field guard makes repeated showLayout calls register only once. unregistBroadcast
        // clears the field, so the next showLayout registers again.
        if (cloudResultReciver == null) {
            cloudResultReciver = new CloudResultReciver();
            LocalBroadcastManager.getInstance(mContext.getApplicationContext()).registerReceiver(cloudResultReciver,
                    new IntentFilter("new.cloud.result"));
        }
    }

    private void unregistBroadcast() {
        if (cloudResultReciver != null) {
            LocalBroadcastManager.getInstance(mContext.getApplicationContext()).unregisterReceiver(cloudResultReciver);
            cloudResultReciver = null;
        }
    }

    /**
     * Refreshes the cloud icon when a new.cloud.result broadcast lists an id that belongs to any
     * service of the selected record's root query. Broadcasts about other records, or with no ids,
     * are ignored.
     */
    class CloudResultReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            if (CollectionUtil.isEmpty(iQueryBeanList)) return;
            if (selIndex < 0 || selIndex >= iQueryBeanList.size()) return;
            IQueryBean iQueryBean = iQueryBeanList.get(selIndex);
            if (iQueryBean == null) return;
            ArrayList<String> idList = intent.getStringArrayListExtra("ids");
            if (CollectionUtil.isEmpty(idList)) return;
            if (!TextUtils.isEmpty(iQueryBean.requestId_normal)) {
                CloudServiceRoot cloudQuery = new CloudServiceRoot();
                cloudQuery.setRequestId(iQueryBean.requestId_normal);
                if (CloudDbManager.getInstance(mContext).getNationRootCloudQueryFromDbByRequestId(cloudQuery, strErr)) {
                    if (CollectionUtil.isNotEmpty(cloudQuery.getCloudServices())) {
                        for (CloudService cloudService : cloudQuery.getCloudServices()) {
                            for (String id : idList) {
                                if (cloudService.id.equals(id)) {
                                    resetCloudIcon();
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private void seeIQueryDetail(IQueryBean iQueryBean, boolean isTakeMedia) {
        ((MainActivity) mContext).showMap();
        ((MainActivity) mContext).hideMapButtons();//隐藏比例尺和缩放放大按钮
        // A finished record with no image URL, no location and no existing local image counts as
        // expired and gets the renewal dialog. Otherwise, when the shoot config sets a positive
        // distance, the user must be within that many metres of the record's polygon, with the
        // image shape preferred. A distance of 0 or less skips the check, as does opening the
        // detail screen from that branch.
        if (iQueryBean.state == IQueryStateDef.Finish) {
            if (TextUtils.isEmpty(iQueryBean.imageUrl)&&
                    TextUtils.isEmpty(iQueryBean.location)&&
                    !(!TextUtils.isEmpty(iQueryBean.imageLocal)
                            &&new File(iQueryBean.imageLocal).exists())) {
                showOutOfDateDlg(iQueryBean);
            }  else {
                if (mApp.getXcShootConfig().dist > 0) {
                    if (myLocationOverlay == null) {
                        myLocationOverlay = mApp.getMyLocationOverlay();
                    }
                    // Both a location overlay and a current fix are needed for the distance check;
                    // without them the action stops with a toast.
                    if (myLocationOverlay == null) {
                        ToastUtil.showMsg(mContext, "暂未获取到您的位置，请稍后重试");
                        return;
                    }
                    GeoPoint myGeoPt = myLocationOverlay.getMyLocation();
                    if (myGeoPt == null) {
                        ToastUtil.showMsg(mContext, "暂未获取到您的位置，请稍后重试");
                        return;
                    }
                    MapPos myLoca = PubDef.GeoPointToMapPos84(myGeoPt);
                    double minDist = 0;
                    String wkt = iQueryBean.getImageShape(); //优先用航飞
                    minDist = MapUtil.getMinDist(myLoca, (TextUtils.isEmpty(wkt) ?
                            iQueryBean.getImgLocWkt() : wkt)); //取多边形最小距离
                    if (minDist > mApp.getXcShootConfig().dist) {
                        NumberFormat decimalFormat = new DecimalFormat("#0");
                        ToastUtil.showMsgInCenterLong(mContext, "您当前超出图斑周边" +
                                decimalFormat.format(mApp.getXcShootConfig().dist) + "m范围，不允许进行此操作，若需继续操作请在图斑周边重试此操作");
                    } else {
                        //进入外业调查
                        if (isTakeMedia) {
                            if (Common.IS_OLD_CAMERA) takeMedias();
                            else takeNewMedias();
                        } else {
                            hiddenLayout();
                            // The origin task goes along only when the selected card is the one
                            // the task was opened on.
                            mUiMgr.getIQueryDetailMgr().showLayout(iQueryBean, selIndex == originIndex ? originTaskInfo : null, null,
                                    true,isTakeMedia);
                        }
                    }
                } else {
                    //进入外业调查
                    hiddenLayout();
                    mUiMgr.getIQueryDetailMgr().showLayout(iQueryBean, selIndex == originIndex ? originTaskInfo : null, null,
                            true,isTakeMedia);
                }
            }

        } else if (iQueryBean.state == IQueryStateDef.Analysing) {
            // Records in state Analysing only get a toast; other states do nothing.
            ToastUtil.showMsg(mContext, "还在分析中");
        }
    }

    /**
     * The annotation lists the camera, fine location and audio permissions under request code 122.
     * The cancel and denied handlers below use the same code.
     */
    @Permission(value = {Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.RECORD_AUDIO}, requestCode = 122)
    private void takeMedias() {
        getAudioPermission();
    }

    /**
     * Launches the camera for the selected record with result code 81. The intent carries the
     * record, its directory under USER_PATH/iquery, the distance limit and type, the WKT with the
     * image shape preferred, and the origin task only for the origin card.
     */
    public void getAudioPermission() {
        if (iQueryBeanList == null
                || selIndex < 0
                || selIndex >= iQueryBeanList.size()) {
            ToastUtil.showMsg(mContext, "获取信息失败");
            return;
        }
        IQueryBean iQueryBean = iQueryBeanList.get(selIndex);
        Intent takePhotoIntent = new Intent(mContext, SimpleSelfCameraActivity.class);
        takePhotoIntent.putExtra("gallery_dir", SurveyApp.USER_PATH + File.separator + "iquery");
        takePhotoIntent.putExtra("gallery_id", iQueryBean.xcId);
        int mapType = mContext instanceof MainActivity ? ((MainActivity) mContext).getCurMapType() : 1;
        takePhotoIntent.putExtra("map_type", mapType);
        takePhotoIntent.putExtra("request_code", 81);
        takePhotoIntent.putExtra("dist_limit", mApp.getXcShootConfig().dist);
        takePhotoIntent.putExtra("dist_limit_type", mApp.getXcShootConfig().type);
        String wkt = iQueryBean.getImageShape(); //优先用航飞
        takePhotoIntent.putExtra("gallery_wkt", TextUtils.isEmpty(wkt) ?
                iQueryBean.getImgLocWkt() : wkt);
        takePhotoIntent.putExtra("extra_iquery", iQueryBean);
        takePhotoIntent.putExtra("extra_taskinfo", selIndex == originIndex ? originTaskInfo : null);
        ((Activity) mContext).startActivityForResult(takePhotoIntent, 81);
    }

    /**
     * Builds the same camera intent as getAudioPermission. It is the path taken when
     * Common.IS_OLD_CAMERA is false, and it skips the annotated takeMedias.
     */
    public void takeNewMedias() {
        if (iQueryBeanList == null
                || selIndex < 0
                || selIndex >= iQueryBeanList.size()) {
            ToastUtil.showMsg(mContext, "获取信息失败");
            return;
        }
        IQueryBean iQueryBean = iQueryBeanList.get(selIndex);
        Intent takePhotoIntent = new Intent(mContext, SimpleSelfCameraActivity.class);
        takePhotoIntent.putExtra("gallery_dir", SurveyApp.USER_PATH + File.separator + "iquery");
        takePhotoIntent.putExtra("gallery_id", iQueryBean.xcId);
        int mapType = mContext instanceof MainActivity ? ((MainActivity) mContext).getCurMapType() : 1;
        takePhotoIntent.putExtra("map_type", mapType);
        takePhotoIntent.putExtra("request_code", 81);
        takePhotoIntent.putExtra("dist_limit", mApp.getXcShootConfig().dist);
        takePhotoIntent.putExtra("dist_limit_type", mApp.getXcShootConfig().type);
        String wkt = iQueryBean.getImageShape(); //优先用航飞
        takePhotoIntent.putExtra("gallery_wkt", TextUtils.isEmpty(wkt) ?
                iQueryBean.getImgLocWkt() : wkt);
        takePhotoIntent.putExtra("extra_iquery", iQueryBean);
        takePhotoIntent.putExtra("extra_taskinfo", selIndex == originIndex ? originTaskInfo : null);
        ((Activity) mContext).startActivityForResult(takePhotoIntent, 81);
    }

    /**
     * Both code-122 handlers show the same hint to enable the permissions in settings.
     */
    @PermissionCancel(rquestCode = 122)
    public void onTakeMediaPermissionCancel() {
        ToastUtil.showMsg(mContext, "请在设置中打开拍照和定位权限，否则该功能无法使用！");
    }

    @PermissionDenied(rquestCode = 122)
    public void onTakeMediaPermissionDeny() {
        ToastUtil.showMsg(mContext, "请在设置中打开拍照和定位权限，否则该功能无法使用！");
    }

    /** 权限被拒绝后,点击Dialog弹出框中的取消按钮触发 */
    @PermissionCancel(rquestCode = 12)
    public void videoCancel() {
        ToastUtil.showMsg(mContext, "请打开该权限,否则无法进行录制视频!");
    }

    private void showOutOfDateDlg(IQueryBean iQueryBean) {
        // Confirming parks this screen and opens the add screen with a search at the record's
        // query point; cancelling only closes the dialog.
        GwContentWrapDialog timeOutDlg = new GwContentWrapDialog(mContext, null, "系统检测到该巡查记录已过期，\n是否重新发起i巡查？");
        timeOutDlg.show();
        timeOutDlg.setLeftButtonText("取消");
        timeOutDlg.setRightButtonText("确定");
        timeOutDlg.setOnGWDialogListener(new GwContentWrapDialog.OnGWDialogClickListener() {
            @Override
            public void onLeftButtonClick() {
                timeOutDlg.dismiss();
            }

            @Override
            public void onRightButtonClick() {
                timeOutDlg.dismiss();
                hiddenLayout();
                mUiMgr.getIQueryAddMgr().showLayout();
                mUiMgr.getIQueryAddMgr().searchLoc(iQueryBean.queryLon, iQueryBean.queryLat);
            }
        });
    }

    private void showPopupDetailInfo(IQueryBean iQueryBean) {
        // Skipped when the activity is finishing. The 0.85 width factor is applied after show().
        IQueryInfoDialog infoDialog = new IQueryInfoDialog(mContext, iQueryBean);
        if(ActivityUtil.isActivityFinishing(mContext)) return;
        infoDialog.show();
        infoDialog.setWidth(0.85);
    }
    private void showSatelliteImagery() {
        // Requests the latest imagery around the selected record, described by a one-point WKT at
        // its query point together with its area. The error callback closes the dialog, resets the
        // toggle and icon so the next tap retries, and shows the error. The success callback
        // receives a URL, an image path and a JSON location.
        m_satelliteImageryProgressDlg.setTitle("获取最新遥感影像中");
        m_satelliteImageryProgressDlg.show();
        IQueryBean iQueryBean = iQueryBeanList.get(selIndex);
        double queryLon = iQueryBean.queryLon;
        List<MapPos> mapPosList = new ArrayList<>();
        mapPosList.add(PubDef.
                GeoPointToMapPos84(GeoPointEx.Double2GeoPoint(iQueryBean.queryLon, iQueryBean.queryLat)));
        String wkt = GeometryUtil.getWktFromMapPosList(mapPosList);
        SatelliteImageryUtil.INSTANCE.getTheLatestSatelliteImagery(
                mContext, true, iQueryBean.queryLon, iQueryBean.queryLat,
                iQueryBean.tbmj, wkt,
                e -> {
                    m_satelliteImageryProgressDlg.dismiss();
                    clickOpenSattlite = false;
                    if (ivSatellite != null) {
                        ivSatellite.setImageResource(R.drawable.icon_focus_satellite_open2);
                    }
                    ToastUtil.showMsg(mContext, "加载最新影像出错:"+e);
                    return null;
                }, (x, y, z)->{
                    showImageGetSatelliteImagery(x, y, z);
                    return null;
                }
        );
    }

    private void showHistoryImg() {
        // Builds a transient service with a random id and the history-photo tag, filled from the
        // record's area and centre. It then parks this screen and hands the service, with the
        // record's identifiers, location and image, to the history image manager.
        IQueryBean iQueryBean = iQueryBeanList.get(selIndex);
        CloudService cloudService__ = new CloudService();
        cloudService__.id = UUID.randomUUID().toString();
        cloudService__.tag = "历史照片";
        cloudService__.mod = CloudMod.Gallery.getValue();
        cloudService__.type = 2;
        cloudService__.mj = iQueryBean.tbmj;
        cloudService__.centerLon = iQueryBean.queryLon;
        cloudService__.centerLat = iQueryBean.queryLat;
        hiddenLayout();
        mUiMgr.getCloudHistoryImgMgr().showLayout();
        mUiMgr.getCloudHistoryImgMgr().setXcUnique(iQueryBean.dataid, iQueryBean.theone);
        mUiMgr.getCloudHistoryImgMgr().setXcLocAndImg(iQueryBean.location, iQueryBean.imageLocal);
        mUiMgr.getCloudHistoryImgMgr().setData(null, cloudService__, CloudMod.Gallery,
                "历史照片", false, false, null, null);
    }

    private void showImageGetSatelliteImagery(String url, String imagePath, String outJsonLocation) {
        // Decodes the downloaded image, closes the progress dialog, and places the image at the
        // corners parsed from the JSON location.
        Bitmap satellitieBmp = BitmapFactory.decodeFile(imagePath);
        m_satelliteImageryProgressDlg.dismiss();
        addBitmapOnMapBySatellite(satellitieBmp, SatelliteImageryUtil.INSTANCE.getBoundListByJsonLocation(outJsonLocation));
    }
}
