/*
 * Shows one patrol task's track on the shared map for a time window and keeps it current.
 * showLayout(xsrwid, startTime, endTime) attaches the view, sets a date-based title, builds a red
 * vector layer and reads points from the local track database. getData groups the points by batch
 * and draws each batch as consecutive line segments, or as a single dot. The first read zooms to
 * fit all points, or shows a toast if there are none. A 3-second timer then re-reads from the last
 * point's time onward. destroyLayout stops the timer and removes the layer and view, and
 * backBtnClick calls it before restoring the main map.
 */
package com.garralin.cloudquery_leader.patrol;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.UIManager;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.patrol.bean.TrackPointEntity;
import com.garralin.cloudquery_leader.patrol.db.TrackDbManager;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyle;
import com.garralin.mobile.styles.LineStyleBuilder;
import com.garralin.mobile.styles.PointStyle;
import com.garralin.mobile.styles.PointStyleBuilder;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.VectorElement;

import garralin.tdtlibrary.util.GeoPoint;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;

import io.reactivex.disposables.CompositeDisposable;

import io.reactivex.functions.Consumer;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class TrackViewMgr extends BaseUIMgr {

    private ViewGroup rootView;
    private LinearLayout titleBack;
    private TextView titleTv;

    private MapView mMapView;
    private Projection m_proj;
    private LocalVectorDataSource m_vdsLine;
    private VectorLayer m_layerLine;
    /**
     * Built once in initLayer as a red line of width 3 and shared by every segment drawn.
     */
    private LineStyle lineStyle; //画点线面对象的style
    /**
     * Red size-3 style for batches that contain only one point.
     */
    private PointStyle pointStyle; //画点线面对象的style

    private String xsrwid;
    /**
     * Query window start and end; endTime stays fixed and also bounds every polling query.
     */
    private long startTime;
    private long endTime;
    /**
     * Create time of the last point returned by the latest successful read; it becomes the start
     * of the next poll window and is seeded with startTime.
     */
    private long lastPointTime;
    /**
     * Passed to every track query to receive its error text; its content is not read here.
     */
    private StringBuffer strErr = new StringBuffer();
    /**
     * Created fresh in showLayout(String, long, long) and holding the polling subscription, so
     * destroyLayout can cancel it.
     */
    private CompositeDisposable compositeDisposable;

    public TrackViewMgr(Context context, ViewGroup viewGroup, UIManager uiManager) {
        super(context, viewGroup, uiManager);
    }

    @Override
    protected boolean isVisible() {
        // False until initUI has built rootView, and false after hiddenLayout sets it to GONE.
        return rootView != null && rootView.getVisibility() == View.VISIBLE;
    }

    @SuppressLint("InflateParams")
    private void initUI() {
        // Inflated without a parent because addLayout attaches it to mUiContainer with
        // MATCH_PARENT params.
        rootView = (ViewGroup) mInflater.inflate(R.layout.layout_view_track, null);
        titleBack = (LinearLayout) rootView.findViewById(R.id.title_back);
        titleTv = (TextView) rootView.findViewById(R.id.title_tv);
        titleTv.setText("巡查轨迹");

        initClick();
    }

    private void initClick() {
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });
    }

    /**
     * 初始化图层
     */
    private void initLayer() {
        // Requires mContext to be MainActivity; the map's own projection is reused so stored
        // lon/lat convert the same way as the base map.
        mMapView = ((MainActivity) mContext).getMapView();
        m_proj = ((MainActivity) mContext).getProjection();

        LineStyleBuilder lineStyleBuilder = new LineStyleBuilder();
        lineStyleBuilder.setWidth(3);
        lineStyleBuilder.setColor(new Color(0xFFFF0000));
        lineStyle = lineStyleBuilder.buildStyle();

        PointStyleBuilder pb = new PointStyleBuilder();
        pb.setColor(new Color(0xffff0000));
        pb.setSize(3);
        pointStyle = pb.buildStyle();

        // One KD-tree indexed source holds both line segments and single points for this view.
        m_vdsLine = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_layerLine = new VectorLayer(m_vdsLine);
        // The layer stays on the map until destroyLayout removes it.
        mMapView.getLayers().add(m_layerLine);
    }

    public void showLayout(String xsrwid, long startTime, long endTime) {
        this.xsrwid = xsrwid;
        this.startTime = startTime;
        this.endTime = endTime;
        this.lastPointTime = startTime;
        // Must run before titleTv is used, because titleTv is only created when addLayout calls
        // initUI.
        showLayout();
        compositeDisposable = new CompositeDisposable();
        // Compares day-level strings: a window inside one day gives "<date>巡查轨迹", and one spanning
        // days gives "<date1>至<date2>巡查轨迹".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String date1 = TimeUtil.stampToDate(startTime, sdf);
        String date2 = TimeUtil.stampToDate(endTime, sdf);
        String mTitle;
        if (date1.equals(date2)) {
            mTitle = date1 + "巡查轨迹";
        } else {
            mTitle = date1 + "至" + date2 + "巡查轨迹";
        }
        titleTv.setText(mTitle);
        initLayer();
        // The first read passes isFirst=true so it zooms or warns; polling starts only after it,
        // and its reads never move the camera.
        getData(startTime, endTime, true);
        refreshData();
    }

    /**
     * Reads points between time1 and time2 and adds map elements to m_vdsLine without removing
     * existing ones. A batch of 4 points yields 3 segments (p0-p1, p1-p2, p2-p3), a batch of 1
     * yields a dot, and an empty batch list draws nothing.
     */
    private void getData(long time1, long time2, boolean isFirst) {
        List<TrackPointEntity> trackPointEntityList = new ArrayList<>();
        List<MapPos> allPoints = new ArrayList<>();
        // With no database manager nothing is drawn, and on the first read this ends in the toast
        // below.
        if (TrackDbManager.getInstance() != null) {
            boolean result = TrackDbManager.getInstance().getTrackPointList(trackPointEntityList, xsrwid, time1, time2, strErr);
            Log.i("PatrolTrackService", "getData: " + trackPointEntityList.size());
            if (result && CollectionUtil.isNotEmpty(trackPointEntityList)) {
                // Takes the create time of the final row in query order as the next poll start; it
                // is left unchanged when the read fails or returns nothing.
                lastPointTime = trackPointEntityList.get(trackPointEntityList.size() - 1).getCreatetime();
                // Keyed by batch so points of different batches are never joined. Each list keeps
                // query order, while batch iteration order is unspecified; this is harmless
                // because batches are drawn independently.
                Map<Object, List<MapPos>> hashMap = new HashMap<>();
                for (TrackPointEntity trackPointEntity : trackPointEntityList) {
                    MapPos mapPos = new MapPos(trackPointEntity.getLon(), trackPointEntity.getLat());
                    List<MapPos> mapPointEntities1 = hashMap.get(trackPointEntity.getBatch());
                    if (mapPointEntities1 == null) {
                        mapPointEntities1 = new ArrayList<>();
                        mapPointEntities1.add(mapPos);
                        hashMap.put(trackPointEntity.getBatch(), mapPointEntities1);
                    } else {
                        mapPointEntities1.add(mapPos);
                    }
                }
                Log.i("PatrolTrackService", "hashMap: " + hashMap.size());
                for (Map.Entry<Object, List<MapPos>> entry : hashMap.entrySet()) {
                    List<MapPos> mapPoss = entry.getValue();
                    Log.i("PatrolTrackService", "mapPoss: " + (mapPoss == null ? 0 : mapPoss.size()));
                    if (mapPoss != null) {
                        // A single point cannot form a segment, so it is drawn as a dot.
                        if (mapPoss.size() == 1) {
                            MapPos p1 = mapPoss.get(0);
                            Point point = MapUtil.getPoint(m_proj, p1, pointStyle);
                            m_vdsLine.add(point);
                        } else if (mapPoss.size() > 1) {
                            // Stops at size-1 because each step pairs point i with point i+1.
                            for (int i = 0; i < mapPoss.size() - 1; i++) {
                                MapPos p1 = mapPoss.get(i);
                                MapPos p2 = mapPoss.get(i + 1);
                                VectorElement line = MapUtil.getLine(m_proj, p1, p2, lineStyle);
                                // 根据2D/Terrain类型重新贴到地面或是2D平面
                                line.attachTerrain(((MainActivity) mContext).getCurMapType() == 3);
                                m_vdsLine.add(line);
                            }
                        }
                    }
                    // Only the first read collects points, because those points decide the initial
                    // zoom.
                    if (isFirst) {
                        if (CollectionUtil.isNotEmpty(mapPoss)) {
                            allPoints.addAll(mapPoss);
                        }
                    }
                }
            }
        }

        // Polling reads that find nothing stay silent; only the first read warns that no local
        // track exists.
        if (isFirst) {
            if (allPoints.size() > 0) {
                zoomToBound(allPoints);
            } else {
                ToastUtil.showMsgInCenterLong(mContext, "该手机本地不存在巡查轨迹记录，请在web端查看轨迹详情！");
            }
        }
    }

    /**
     * Emits every 3000 ms after an initial 3 s delay. Ticks are moved to the main thread because
     * getData touches the data source and can show toasts. The subscription lives in
     * compositeDisposable until destroyLayout.
     */
    private void refreshData() {
        compositeDisposable.add(
                Observable.interval(3000, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                getData(lastPointTime, endTime, false);
                            }
                        }));
    }

    /**
     * 放大到区域
     */
    private void zoomToBound(List<MapPos> mapPoints) {
        // Nothing to fit, so the camera is left where it is.
        if (CollectionUtil.isEmpty(mapPoints)) {
            return;
        }
        ArrayList<GeoPoint> list = new ArrayList<>();

        for (int i = 0; i < mapPoints.size(); i++) {
            // Each MapPos is converted through PubDef to a GeoPoint because MapUtil.getMapBounds
            // takes a GeoPoint list.
            GeoPoint geoPoint = PubDef.MapPos84ToGeoPoint(mapPoints.get(i));
            list.add(geoPoint);
        }
        MapBounds bounds = MapUtil.getMapBounds(m_proj, list);

        // The target screen area runs from just below the status bar to 90 dp above the bottom,
        // across the full width, so the fitted track avoids those strips.
        ScreenPos sp1 = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));
        ScreenPos sp2 = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext) - DensityUtil.dip2px(mContext, 90));
        ScreenBounds screenBounds = new ScreenBounds(sp1, sp2);
        mMapView.moveToFitBounds(bounds, screenBounds, false, 0);

    }

    @Override
    public void showLayoutFromStack() {
        // Unlike showLayout, restoring from the stack skips super.showLayout and passes false as
        // the fifth showMap flag.
        addLayout();
        ((MainActivity) mContext).showMap(false, false, false, false, false, false, true, false, false, false);
        ((MainActivity) mContext).hideLocAreaBtn();
        ((MainActivity) mContext).hideSobotBtn();
        ((MainActivity) mContext).getMapView().getOptions().setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(mContext, 10), DensityUtil.dip2px(mContext, 60)));
    }

    @Override
    public void showLayout() {
        // The base class runs first, then the view is attached and the map controls are configured
        // for this page.
        super.showLayout();
        addLayout();
        ((MainActivity) mContext).showMap(false, false, false, false, true, false, true, false, false, false);
        ((MainActivity) mContext).hideLocAreaBtn();
        ((MainActivity) mContext).hideSobotBtn();
        ((MainActivity) mContext).getMapView().getOptions().setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(mContext, 10), DensityUtil.dip2px(mContext, 60)));
    }

    @Override
    public void hiddenLayout() {
        // Only hides the view; the layer and the polling timer keep running until destroyLayout.
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
    }

    @Override
    public void destroyLayout() {
        // Disposing first stops the timer before m_vdsLine is nulled, so a later tick cannot reach
        // a cleared data source.
        if (compositeDisposable != null && !compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }
        if (m_layerLine != null) {
            // mMapView is cleared only when a layer was created, since initLayer sets both
            // together.
            mMapView.getLayers().remove(m_layerLine);
            m_layerLine = null;
            m_vdsLine = null;
            mMapView = null;
        }
        if (rootView != null) {
            // Clearing rootView makes the next addLayout rebuild the views through initUI.
            mUiContainer.removeView(rootView);
            rootView = null;
        }
    }

    @Override
    protected void addLayout() {
        // Prevents adding rootView twice; if it is already attached, it is only made visible again
        // after hiddenLayout.
        if (!ViewUtil.checkViewAdded(mUiContainer, rootView)) {
            if (rootView == null) {
                initUI();
            }
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(rootView, layoutParams);
        } else {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void backBtnClick() {
        // Tears down the layer, timer and view before the main map state is restored and the base
        // class handles the back step.
        destroyLayout();
        ((MainActivity) mContext).showMap();
        ((MainActivity) mContext).getMapMgr().setStateShow(6);
        super.backBtnClick();
    }
}
