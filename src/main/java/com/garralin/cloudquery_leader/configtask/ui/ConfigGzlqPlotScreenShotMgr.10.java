/*
 * Adds point, line, polygon and center vector layers to the main activity's map and turns touch
 * gestures into polygon plotting and adjusting. In drawing mode a long press-and-drag adds a
 * vertex and then moves it with the finger. In adjust mode a drag either moves one selected vertex
 * or shifts a whole polygon, or every polygon together. The touch code shares per-gesture state
 * (step, canPanPoint, canPanWhole, canPanMap, isMoved, selectPosIndex, selectPolygon,
 * mDownScreenPos), which ACTION_UP resets. During drags the map captures the area under the
 * finger, and the capture callback shows it in a magnifier view.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.add.NewPolygonOverlay;
import com.garralin.cloudquery_leader.app.GWMultiPolygon;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GeoCheckUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.BiggerView;
import com.garralin.cloudquery_leader.view.CapMapView;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.PointStyle;
import com.garralin.mobile.styles.PolygonStyle;
import com.garralin.mobile.ui.ClickType;
import com.garralin.mobile.ui.MapClickInfo;
import com.garralin.mobile.ui.MapEventListener;
import com.garralin.mobile.ui.VectorElementClickInfo;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * mContext is cast to MainActivity in every listener, so this manager only works when created with
 * that activity as its context.
 */
public class ConfigGzlqPlotScreenShotMgr extends BaseUIMgr {
    /**
     * Values for POINTIN that say where the dragged vertex lives: POINT_IN_POINTLIST means the
     * current drawing's m_pointList, and POINT_IN_POLYGONS means the saved GWMultiPolygon stored
     * under polygonKey.
     */
    private static int POINT_IN_POINTLIST = 112;
    private static int POINT_IN_POLYGONS = 111;

    /**
     * Each data source feeds the layer of the same kind below; both are built in initLayer, so
     * they stay null until it runs.
     */
    public LocalVectorDataSource m_vdsPoint = null;
    public LocalVectorDataSource m_vdsLine = null;
    private LocalVectorDataSource m_vdsPolygon = null;
    private LocalVectorDataSource m_vdsCenter = null;

    public VectorLayer m_layerPoint = null;
    public VectorLayer m_layerLine = null;
    public VectorLayer m_layerPolygon = null;
    public VectorLayer m_layerCenter = null;

    /**
     * m_pointList holds vertex positions and m_points holds the drawn Point elements at the same
     * indexes; the touch code styles m_points.get(m_pointList.size() - 1) as the last vertex,
     * which relies on the two lists staying the same length.
     */
    private ArrayList<MapPos> m_pointList = null;
    private ArrayList<Line> m_lines = null;
    private ArrayList<Text> m_texts_dist = null;
    private ArrayList<Text> m_tps_point = null;
    private ArrayList<Text> m_texts_angle = null;
    private ArrayList<Point> m_points = null;
    private Polygon m_polygon = null;
    private MapPos centerPos = null;

    /**
     * PolygonClickListener only deletes polygons while POINTIN still equals DEFAULT.
     */
    private int POINTIN = ConfigGzlqPlotScreenShotMgr.DEFAULT;

    /**
     * canPanMap makes the touch listener return false so the map handles the gesture itself;
     * canPanPoint and canPanWhole pick which adjust drag runs; isMoved tells a drag apart from a
     * plain tap at ACTION_UP.
     */
    private boolean canPanMap = false;
    private boolean canPanPoint = false;
    private boolean canPanWhole = false;
    private boolean isMoved;
    /**
     * Touch handling and single-position overlay clicks only act when step is 2.
     */
    private int step = 1;
    private boolean isAutoAddPointEnable = false;
    /**
     * Counts the move events handled during a drawing drag and is reset to 0 on ACTION_UP.
     */
    private int count;

    private PointStyle selectPointStyle;
    private PointStyle smallSelPointStyle;
    private PointStyle lastPointStyle;
    private PolygonStyle polygonStyle;

    private BiggerView plotAreaBiggerIv;
    private NewPolygonOverlay mNewPolygonOverlay = null;
    private Map<String, GWMultiPolygon> polygons;
    private String polygonKey;
    private Polygon selectPolygon;
    private Point selectPoint;

    private Projection m_proj;

    /**
     * The drawing and end-of-drag branches only act when mShapeType is 0; moving a vertex of the
     * current drawing sets it back to 0.
     */
    private int mShapeType = 0;
    /**
     * -1 means no vertex is selected; the styling calls check the index against m_points before
     * using it.
     */
    private int selectPosIndex = -1;
    /**
     * Screen position of the previous whole-move event; while it is null, ACTION_MOVE does not
     * shift anything.
     */
    private ScreenPos mDownScreenPos;
    /**
     * Kept as a position in the PubDef "84" form and converted back with getPosOnMapFrom84 before
     * comparing it in screen pixels.
     */
    private MapPos selectMapPos;

    /**
     * initLayer builds the data sources and layers, adds them to the map view, creates the vertex
     * and text lists and the polygon overlay, and installs the overlay, capture, map-event and
     * touch listeners that drive the whole plotting flow.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initLayer() {
        // All four sources use a KD-tree index and m_proj, so m_proj must be set before initLayer
        // is called.
        LocalSpatialIndexType type = LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE;
        m_vdsPoint = new LocalVectorDataSource(m_proj, type);
        m_vdsLine = new LocalVectorDataSource(m_proj, type);
        m_vdsPolygon = new LocalVectorDataSource(m_proj, type);
        m_vdsCenter = new LocalVectorDataSource(m_proj, type);
        m_layerPoint = new VectorLayer(m_vdsPoint);
        m_layerLine = new VectorLayer(m_vdsLine);
        m_layerPolygon = new VectorLayer(m_vdsPolygon);
        m_layerCenter = new VectorLayer(m_vdsCenter);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerLine);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPoint);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerCenter);
        // Only the polygon layer gets an element click listener; it deletes a saved polygon found
        // by the key stored in the clicked element's metadata.
        m_layerPolygon.setVectorElementEventListener(new PolygonClickListener());
        m_pointList = new ArrayList<MapPos>(); // Point list
        m_points = new ArrayList<Point>(); // Point list
        m_lines = new ArrayList<Line>(); // Line list
        m_texts_dist = new ArrayList<Text>(); // Text list
        m_tps_point = new ArrayList<Text>(); // Text list
        m_texts_angle = new ArrayList<Text>(); // Text

        // Overlay clicks are handled in two ways: in single-position mode the position goes to
        // addTwoLengthPos, but only when step is 2; otherwise it goes to clickMap with flags false
        // and true.
        mNewPolygonOverlay = new NewPolygonOverlay();
        mNewPolygonOverlay.setClickable(true);
        mNewPolygonOverlay.setOnClickedListener(new NewPolygonOverlay.OnClickedListener() {
            @Override
            public void onClick(MapPos pos) {
                if (mNewPolygonOverlay.isSinglePos()) {
                    // 1个点
                    if (step != 2) {
                        return;
                    }
                    addTwoLengthPos(pos, -1);
                } else {
                    clickMap(pos, false, true);
                }
            }
        });

        ((MainActivity) mContext).getMapView().setOnCaptureCallback(new CapMapView.OnCaptureCallback() {
            @Override
            public void onCaptured(Bitmap bitmap) {
                // The bitmap is posted to the UI thread before it is set, because Android views
                // may only be changed on that thread.
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        plotAreaBiggerIv.setBitmap(bitmap);
                    }
                });
            }
        });
        ((MainActivity) mContext).getMapView().setMapEventListener(new MapEventListener() {
            @Override
            public void onMapClicked(MapClickInfo mapClickInfo) {
                Log.i("layerTest", "onMapClicked: ");
                // A single tap is first converted with getPos84FromPosOnMap and offered to the
                // overlay; if onTap returns true, the default map-click handling is skipped.
                if(mNewPolygonOverlay != null && mapClickInfo.getClickType() == ClickType.CLICK_TYPE_SINGLE && mNewPolygonOverlay.onTap(PubDef.getPos84FromPosOnMap(m_proj, mapClickInfo.getClickPos()))){
                    return;
                }
                super.onMapClicked(mapClickInfo);
            }

            @Override
            public void onMapMoved() {
                super.onMapMoved();
            }
        });
        ((MainActivity) mContext).getMapView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i("layerTest", "onTouch: " + event.getAction() + ", isAdjust: " + isAdusting() + ", canPanPoint: " + canPanPoint + ", canPanWhole: " + canPanWhole  + ", canPanMap: " + canPanMap);
                // Returning false leaves the touch to the map, for example for panning. That
                // happens outside step 2, when adjusting with neither point nor whole drag armed,
                // when canPanMap is set, or when auto-adding points is enabled.
                if (step != 2 || (isAdusting() && !canPanPoint && !canPanWhole) || canPanMap || isAutoAddPointEnable) {
                    return false;
                }
                ScreenPos mapPos = new ScreenPos(event.getX(), event.getY());
                MapPos mapPosition = PubDef.getPos84FromPosOnMap(m_proj, ((MainActivity) mContext).getMapView().screenToMap(mapPos));
                // In single-position mode, a touch that hits an existing point on the point layer
                // is left to the map and its layers.
                if (mNewPolygonOverlay.isSinglePos()) {
                    // 1个点
                    // 点中了点，不处理
                    if(m_layerPoint.hitTest(mapPosition)){
                        return false;
                    }
                }
                // The gesture's down time; in ACTION_MOVE a drawing drag starts only after more
                // than 500 ms. With a down at 1000 ms, a move at 1400 ms gives 400 and is ignored,
                // while a move at 1600 ms gives 600 and acts.
                long curTime = event.getDownTime();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // 调整状态
                        if (isAdusting()) {
                            // A press in adjust mode either starts a vertex drag near selectMapPos
                            // or, for a whole move, records where the press began.
                            ScreenPos mapPos1 = new ScreenPos(event.getX(), event.getY());
                            if (canPanPoint) {
                                // A vertex drag cannot start without a selected vertex, so the
                                // touch goes back to the map.
                                if (selectMapPos == null) {
                                    return false;
                                }

                                ((MainActivity) mContext).getMapView().setCapParam((int) event.getX(), (int) event.getY());
                                ((MainActivity) mContext).getMapView().setNeedCapture(true);
                                ((MainActivity) mContext).getMapView().requestRender();
                                // 显示截取的放大图
                                plotAreaBiggerIv.setVisibility(View.VISIBLE);
                                // The selected vertex is mapped to screen pixels and compared on
                                // each axis separately. This is a square test: if the limit from
                                // dip2px is 30 px, a press 10 px right and 40 px below the vertex
                                // fails. The drag is then disarmed, capture stops and the
                                // magnifier is hidden.
                                ScreenPos screenPos = ((MainActivity) mContext).getMapView().mapToScreen(PubDef.getPosOnMapFrom84(m_proj, selectMapPos));
                                Log.i("haha", "onTouch: " + mapPos1.toString());
                                Log.i("haha", "onTouch sel: " + screenPos.toString());
                                // 判断是否在选定点附近
                                if (Math.abs(mapPos1.getX() - screenPos.getX()) > DensityUtil.dip2px(mContext, 15)
                                        || Math.abs(mapPos1.getY() - screenPos.getY()) > DensityUtil.dip2px(mContext, 15)) {
                                    // 不在
                                    canPanPoint = false;
                                    ((MainActivity) mContext).getMapView().setNeedCapture(false);
                                    plotAreaBiggerIv.setVisibility(View.GONE);
                                    return false;
                                }
                            } else if (canPanWhole) {
                                // 整体移动，判断按下点是否在选中的面内
                                MapPos mapPos2 = ((MainActivity) mContext).getMapView().screenToMap(mapPos1);
                                // 判断是否被选中
                                if (selectPolygon != null) {
                                    if (!selectPolygon.pointInsidePolygon(mapPos2)) {
                                        mDownScreenPos = null;
                                        return false;
                                    }
                                }
                                mDownScreenPos = mapPos1;
                            }
                        }
                    }
                    break;
                    case MotionEvent.ACTION_MOVE: {
                        if (!isAdusting()) {
                            // Drawing drags only happen outside adjust mode, for shape type 0,
                            // after the long-press delay.
                            if (mShapeType == 0) {
                                if (event.getEventTime() - curTime > 500) {
                                    ScreenPos mapPos1 = new ScreenPos(event.getX(), event.getY());
                                    MapPos mapPos2 = ((MainActivity) mContext).getMapView().screenToMap(mapPos1);
                                    // 第一次按下，增加一个点
                                    if (!isMoved) {
                                        clickMap(PubDef.getPos84FromPosOnMap(m_proj, mapPos2), false, false);
                                    } else {
                                        m_points.get(m_pointList.size() - 1).setStyle(smallSelPointStyle);
                                        // 修改点位置
                                        updatePos(m_pointList.size() - 1, PubDef.getPos84FromPosOnMap(m_proj, mapPos2));
                                    }
                                    isMoved = true;
                                    count++;

                                    ((MainActivity) mContext).getMapView().setCapParam((int) event.getX(), (int) event.getY());
                                    ((MainActivity) mContext).getMapView().setNeedCapture(true);
                                    ((MainActivity) mContext).getMapView().requestRender();
                                    // 显示截取的放大图
                                    plotAreaBiggerIv.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            // A vertex drag moves selectPosIndex to the finger's position and
                            // keeps the magnifier updated.
                            if (canPanPoint) {
                                // 移动点
                                ScreenPos mapPos1 = new ScreenPos(event.getX(), event.getY());
                                MapPos mapPos2 = ((MainActivity) mContext).getMapView().screenToMap(mapPos1);
                                if(CollectionUtil.isNotEmpty(m_points) && selectPosIndex != -1 && m_points.size() > selectPosIndex) {
                                    m_points.get(selectPosIndex).setStyle(smallSelPointStyle);
                                }
                                // 修改点位置
                                updatePos(selectPosIndex, PubDef.getPos84FromPosOnMap(m_proj, mapPos2));

                                ((MainActivity) mContext).getMapView().setCapParam((int) event.getX(), (int) event.getY());
                                ((MainActivity) mContext).getMapView().setNeedCapture(true);
                                ((MainActivity) mContext).getMapView().requestRender();
                                // 显示截取的放大图
                                plotAreaBiggerIv.setVisibility(View.VISIBLE);
                                // selectMapPos and selectPoint are reloaded from the polygon they
                                // came from, so the next press is tested against the vertex's new
                                // position.
                                if (POINTIN == POINT_IN_POINTLIST) {
                                    mShapeType = 0;
                                    selectMapPos = m_pointList.get(selectPosIndex);
                                    selectPoint = m_points.get(selectPosIndex);
                                } else if (POINTIN == POINT_IN_POLYGONS) {
                                    GWMultiPolygon polygon = polygons.get(polygonKey);
                                    polygon.setShapeType(0);
                                    selectMapPos = polygon.getPosList().get(selectPosIndex);
                                    selectPoint = polygon.getPoints().get(selectPosIndex);
                                }
                                isMoved = true;
                            } else if (canPanWhole) {
                                if (mDownScreenPos != null) {
                                    // 整体移动
                                    float x = event.getX() - mDownScreenPos.getX();
                                    float y = event.getY() - mDownScreenPos.getY();
                                    // 当前多边形的点
                                    List<MapPos> posList = null;
                                    // If the selected polygon is the one being drawn, its vertices
                                    // are m_pointList; otherwise they are the saved polygon under
                                    // polygonKey.
                                    if (selectPolygon != null) {
                                        if (selectPolygon.equals(m_polygon)) {
                                            posList = m_pointList;
                                        } else {
                                            GWMultiPolygon gwMultipolygon = polygons.get(polygonKey);
                                            posList = gwMultipolygon.getPosList();
                                        }

                                        // Overlap checks run on tempList, a new list built from
                                        // posList, and posList itself is moved only after every
                                        // check passes.
                                        if (polygons != null && polygons.size() > 0) {
                                            // 先在副本上移动，判断是否相交
                                            List<MapPos> tempList = new ArrayList<>();
                                            tempList.addAll(posList);
                                            movePoses(tempList, x, y);
                                            // The current drawing is checked against every saved
                                            // polygon. A saved polygon is checked against the
                                            // current drawing and then every other saved polygon
                                            // except itself. Any failure shows a toast and returns
                                            // before mDownScreenPos is updated, so the next move
                                            // is measured from the last accepted spot.
                                            if (selectPolygon.equals(m_polygon)) {
                                                // 当前绘制的面，需判断与已有图斑是否相交
                                                for (String key : polygons.keySet()) {
                                                    if (!GeoCheckUtil.isLegal(polygons.get(key), tempList)) {
                                                        ToastUtil.showMsg(mContext, "要相交了");
                                                        return false;
                                                    }
                                                }
                                            } else {
                                                // 已保存的图斑，需判断与当前绘制的面是否相交
                                                if (!GeoCheckUtil.isLegal(tempList, m_pointList)) {
                                                    ToastUtil.showMsg(mContext, "要相交了");
                                                    return false;
                                                }
                                                // 再判断与其他图斑是否相交
                                                for (String oldKey : polygons.keySet()) {
                                                    // 除自身
                                                    if (!oldKey.equals(polygonKey) && !GeoCheckUtil.isLegal(polygons.get(oldKey), tempList)) {
                                                        ToastUtil.showMsg(mContext, "要相交了");
                                                        return false;
                                                    }
                                                }
                                            }
                                        }

                                        // 都不会相交才能整个移动
                                        movePoses(posList, x, y);
                                        // 更新所有点的点位
                                        if (!selectPolygon.equals(m_polygon)) {
                                            GWMultiPolygon gwMultipolygon = polygons.get(polygonKey);
                                            updateAllPos(gwMultipolygon);
                                        } else {
                                            updateCurrentAllPos();
                                        }
                                    } else {
                                        // 未选中面，全部一起移动
                                        if (polygons != null && polygons.size() > 0) {
                                            // With no polygon selected, every saved polygon and
                                            // the current drawing shift by the same delta, without
                                            // overlap checks.
                                            for (String key : polygons.keySet()) {
                                                GWMultiPolygon gwMultipolygon = polygons.get(key);
                                                movePoses(gwMultipolygon.getPosList(), x, y);
                                                updateAllPos(gwMultipolygon);

                                            }
                                        }
                                        if (m_pointList != null && m_pointList.size() > 0) {
                                            movePoses(m_pointList, x, y);
                                            updateCurrentAllPos();
                                        }
                                    }

                                    mDownScreenPos = new ScreenPos(event.getX(), event.getY());
                                }
                            }
                        }
                        break;
                    }
                    // Every gesture end stops capture and hides the magnifier before deciding
                    // between tap and drag.
                    case MotionEvent.ACTION_UP:
                        ((MainActivity) mContext).getMapView().setNeedCapture(false);
                        plotAreaBiggerIv.setVisibility(View.GONE);

                        ScreenPos mapPos1 = new ScreenPos(event.getX(), event.getY());
                        MapPos mapPos2 = ((MainActivity) mContext).getMapView().screenToMap(mapPos1);

                        // For a tap, each saved polygon's delete marker is hit-tested with the
                        // same square 15 dp limit; the first hit is deleted and the event
                        // consumed, otherwise the tap goes to the overlay.
                        if (!isMoved) {
                            // 只是点击
                            if (polygons != null && polygons.size() > 0) {
                                for (String key : polygons.keySet()) {
                                    GWMultiPolygon gwMultipolygon = polygons.get(key);
                                    // 判断是否点中了边界上的删除按钮
                                    MapPos markerPosition = gwMultipolygon.getDelelteMarker().getGeometry().getCenterPos();
                                    ScreenPos ScreenMarkerPos = ((MainActivity) mContext).getMapView().mapToScreen(markerPosition);
                                    if (Math.abs(mapPos1.getX() - ScreenMarkerPos.getX()) <= DensityUtil.dip2px(mContext, 15) && Math.abs(mapPos1.getY() - ScreenMarkerPos.getY()) <= DensityUtil.dip2px(mContext, 15)) {
                                        // 点中了圆圈，直接删除
                                        delGwMultiPolygon(gwMultipolygon);
                                        return true;
                                    }
                                }
                            }
                            if(mNewPolygonOverlay != null){
                                mNewPolygonOverlay.onTap(PubDef.getPos84FromPosOnMap(m_proj, mapPos2));
                            }
                        } else {
                            // 移动
                            if (mShapeType == 0) {
                                if (isAdusting() && canPanPoint) {
                                    // 结束点拖拽：为可选中时样式
                                    if (selectPosIndex != -1 && m_points.size() > selectPosIndex) {
                                        m_points.get(selectPosIndex).setStyle(selectPointStyle);
                                    }
                                    // 修改点位置
                                    updatePos(selectPosIndex, PubDef.getPos84FromPosOnMap(m_proj, mapPos2));
                                } else {
                                    m_points.get(m_pointList.size() - 1).setStyle(lastPointStyle);
                                    // 修改点位置
                                    updatePos(m_pointList.size() - 1, PubDef.getPos84FromPosOnMap(m_proj, mapPos2), true);
                                }
                            }
                        }
                        // Ending a whole move deselects the polygon by restoring polygonStyle.
                        if (canPanWhole) {
                            // 取消选中
                            if (selectPolygon != null) {
                                selectPolygon.setStyle(polygonStyle);
                            }

                            canPanWhole = false;
                        }
                        // These per-gesture flags are cleared so the next press starts as a
                        // possible tap.
                        isMoved = false;
                        canPanPoint = false;
                        mDownScreenPos = null;
                        count = 0;
                        break;
                }
                // Returning true consumes the event, so the map does not pan during gestures
                // handled here.
                return true;
            }
        });
    }


    /**
     * Handles clicks on polygon-layer elements by deleting the saved polygon whose key is in the
     * element's metadata; returns true only when a polygon was found and deleted.
     */
    private class PolygonClickListener extends VectorElementEventListener{

        @Override
        public boolean onVectorElementClicked(VectorElementClickInfo elementClickInfo) {
            // Deleting by click is turned off while a vertex source is set in POINTIN.
            if (POINTIN != DEFAULT) return false;
            // The key comes from the "key_polygon_delete_id" metadata entry and is used to look up
            // the polygon in polygons; an unknown key leaves everything unchanged and returns
            // false.
            String key = elementClickInfo.getVectorElement().getMetaDataElement("key_polygon_delete_id").getString();
            if(polygons != null) {
                GWMultiPolygon gwMultipolygon = polygons.get(key);
                if(gwMultipolygon != null) {
                    delGwMultiPolygon(gwMultipolygon);
                    return true;
                }
            }
            return false;
        }
    }
}
