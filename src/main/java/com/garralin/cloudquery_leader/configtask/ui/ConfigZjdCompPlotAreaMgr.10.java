/*
 * Lets the user draw, drag and delete plot polygons on the MainActivity map. initLayer builds four
 * local vector data sources and their layers (point, line, polygon, center) in m_proj, adds them
 * to the map view, and installs the map-click, terrain-click, capture and touch listeners. Taps
 * are converted with PubDef.getPos84FromPosOnMap and handed to a NewPolygonOverlay, whose click
 * callback calls clickMap, or opens a two-value input dialog when it is in single-position mode
 * during step 2. The touch listener acts only when step is 2 and handles point dragging,
 * whole-polygon dragging with intersection checks, long-press drawing and the magnifier. The
 * fields POINTIN, canPanPoint, canPanWhole, mDownScreenPos and isMoved carry state from one touch
 * event to the next, and most of them are reset at the end of ACTION_UP.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.add.NewPolygonOverlay;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.util.CalculateUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GeoCheckUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.BiggerView;
import com.garralin.cloudquery_leader.view.CapMapView;
import com.garralin.cloudquery_leader.view.InputTwoLengthDialog;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.EPSG4326;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Casts mContext to MainActivity throughout to reach the map view, the terrain layer and the
 * current map type, so it must be created with a MainActivity context.
 */
public class ConfigZjdCompPlotAreaMgr extends ConfigZjdPlotAreaMgr {


    /**
     * Receives taps converted by getPos84FromPosOnMap and reports the chosen position back through
     * its OnClickedListener, which was set in initLayer.
     */
    private NewPolygonOverlay mNewPolygonOverlay = null;

    /**
     * Each data source backs exactly one layer: m_vdsPoint feeds m_layerPoint, m_vdsLine feeds
     * m_layerLine, m_vdsPolygon feeds m_layerPolygon and m_vdsCenter feeds m_layerCenter.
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
     * Vertices of the polygon being drawn. They are indexed in step with m_points, so
     * selectPosIndex picks the matching entry in both lists.
     */
    private ArrayList<MapPos> m_pointList = null;

    private ArrayList<Line> m_lines = null;
    private ArrayList<Text> m_texts_dist = null;

    private Point twoLengthPoint = null;
    private ArrayList<Text> m_tps_point = null;
    private ArrayList<Text> m_texts_angle = null;
    private ArrayList<Point> m_points = null;
    /**
     * Compared with selectPolygon during a whole drag to decide whether the moving shape is the
     * current drawing (m_pointList) or a stored polygon (polygons under polygonKey).
     */
    private Polygon m_polygon = null;

    private MapPos centerPos = null;

    //存储已有的多边形
    private Map<String, com.garralin.cloudquery_leader.app.GWMultiPolygon> polygons;

    /**
     * pointStyle draws the temporary two-length marker; polygonStyle is put back on selectPolygon
     * when a whole drag ends on ACTION_UP.
     */
    private PointStyle pointStyle;
    private PolygonStyle polygonStyle;

    /**
     * Magnifier view. It is shown during drags and long presses, gets its bitmap from the capture
     * callback, and is hidden on ACTION_UP.
     */
    private BiggerView plotAreaBiggerIv;

    /**
     * Values of POINTIN that tell whether selectPosIndex refers to m_pointList/m_points or to the
     * lists of the stored polygon under polygonKey.
     */
    private static int POINT_IN_POINTLIST = 112;
    private static int POINT_IN_POLYGONS = 111;
    /**
     * While 0 and not adjusting, a long press lets the user add and drag the last vertex. A point
     * drag of the current drawing sets it back to 0.
     */
    private int mShapeType = 0;
    //选中的点的index
    private int selectPosIndex = -1;
    /**
     * Re-read after every point-drag move so that the 15dp hit test on the next ACTION_DOWN uses
     * the point's latest position.
     */
    private MapPos selectMapPos;
    private Point selectPoint;
    // 要选中的多边形
    private com.garralin.mobile.vectorelements.Polygon selectPolygon;
    // 选中的多边形的id
    private String polygonKey;
    // 选中的状态
    private int POINTIN = DEFAULT;
    /**
     * Gates for the touch listener. canPanMap hands every event to the map, canPanPoint enables
     * dragging one vertex, and canPanWhole enables dragging a polygon or all shapes.
     */
    private boolean canPanMap = false;
    private boolean canPanPoint = false;
    private boolean canPanWhole = false;
    /**
     * Screen position where the current drag started. It stays null when ACTION_DOWN rejected the
     * touch, so later moves are ignored, and during a whole drag it is advanced on each move.
     */
    private ScreenPos mDownScreenPos;

    /**
     * The touch listener and the two-length input both do nothing unless this equals 2.
     */
    private int step = 1;

    /**
     * Set by any handled move and used on ACTION_UP to tell a tap from a drag; cleared on
     * ACTION_UP.
     */
    private boolean isMoved;

    /**
     * Counts long-press move events; reset to 0 on ACTION_UP.
     */
    private int count;

    private Projection m_proj;

    /**
     * Attached to m_layerPolygon. It looks up the clicked element's "key_polygon_delete_id"
     * metadata in polygons and deletes that polygon.
     */
    private class PolygonClickListener extends VectorElementEventListener {

        public boolean onVectorElementClicked(VectorElementClickInfo e) {
            // Deletion only happens when no point selection state is active; otherwise the click
            // is reported as unhandled.
            if (POINTIN != DEFAULT) {
                return false;
            }
            String polygonDeleteId = e.getVectorElement().getMetaDataElement("key_polygon_delete_id").getString();
            if (polygons != null) {
                com.garralin.cloudquery_leader.app.GWMultiPolygon polygon = polygons.get(polygonDeleteId);
                // An id with no entry in polygons, or a null map, leaves the click unhandled.
                if (polygon == null) {
                    return false;
                }
                delGwMultiPolygon(polygon);
                return true;
            }
            return false;
        }
    }

    /**
     * Must run after m_proj and mContext are set and before any touch arrives, because every
     * listener installed here reads the lists and layers created at its start.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initLayer() {
        // All four sources use a KD-tree spatial index in m_proj, so positions added to them must
        // be in map projection coordinates, not the converted tap coordinates.
        m_vdsPoint = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_vdsLine = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_vdsPolygon = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_vdsCenter = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);

        m_layerPoint = new VectorLayer(m_vdsPoint);
        m_layerLine = new VectorLayer(m_vdsLine);
        m_layerPolygon = new VectorLayer(m_vdsPolygon);
        m_layerCenter = new VectorLayer(m_vdsCenter);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerLine);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPoint);

        ((MainActivity) mContext).getMapView().getLayers().add(m_layerCenter);
        // Polygon-layer clicks go to PolygonClickListener, which handles the delete markers.
        m_layerPolygon.setVectorElementEventListener(new ConfigZjdCompPlotAreaMgr.PolygonClickListener());
        // The lists start empty. Code that reads get(0) or size() - 1 from m_pointList assumes
        // clickMap has already added points.
        m_pointList = new ArrayList();
        m_points = new ArrayList();
        m_lines = new ArrayList();
        m_texts_dist = new ArrayList();
        m_tps_point = new ArrayList();
        m_texts_angle = new ArrayList();
        mNewPolygonOverlay = new NewPolygonOverlay();
        mNewPolygonOverlay.setClickable(true);
        mNewPolygonOverlay.setOnClickedListener(new NewPolygonOverlay.OnClickedListener() {
            public void onClick(final MapPos mapPos) {
                // In single-position mode a tap matters only in step 2; in any other step it is
                // dropped without reaching clickMap.
                if (mNewPolygonOverlay.isSinglePos()) {
                    if (step != 2) {
                        return;
                    }
                    // 输入两个值
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Temporary marker at the tapped place, converted back to map
                            // projection for m_vdsPoint; it is removed as soon as the dialog
                            // returns a value.
                            twoLengthPoint = new Point(PubDef.getPosOnMapFrom84(m_proj, mapPos), pointStyle);
                            m_vdsPoint.add(twoLengthPoint);   // 添加到可视数据集中
                            InputTwoLengthDialog twoLengthDialog = new InputTwoLengthDialog(mContext);
                            twoLengthDialog.setInputCallback(new InputTwoLengthDialog.InputCallback() {
                                @Override
                                public void getValue(float length, float angle) {
                                    // Derives the new vertex from the first and last entries of
                                    // m_pointList, the entered length and angle, and the tapped
                                    // mapPos in EPSG4326. An empty m_pointList makes get(0) throw
                                    // IndexOutOfBoundsException.
                                    MapPos mapPos1 = CalculateUtil.twoPosAndTwoLengthAndOriention(m_pointList.get(0), m_pointList.get(m_pointList.size() - 1), length, angle,
                                            new EPSG4326(), mapPos);

                                    //更新图层
                                    m_vdsPoint.remove(twoLengthPoint);
                                    // A null result only shows a toast, so no vertex is added.
                                    if (mapPos1 == null) {
                                        ToastUtil.showMsgInCenterLong(mContext, "未找到中间点");
                                    } else {
                                        // Adds the computed vertex through the clickMap overload
                                        // that also takes the angle, the length and -1.
                                        clickMap(mapPos1, false, angle, length, -1);
                                    }
                                }

                                @Override
                                public void onCancel() {
                                    // Cancelling leaves the two-length mode through quitTwoLength.
                                    quitTwoLength();
                                }
                            });
                            twoLengthDialog.show();
                            twoLengthDialog.setWidth(0.95);
                            // Turning single-position mode off makes the next overlay tap go to
                            // the plain clickMap branch.
                            mNewPolygonOverlay.setSinglePos(false);
                        }
                    });
                } else {
                    // Ordinary taps add a point through clickMap without the length and angle
                    // arguments.
                    clickMap(mapPos, false);
                }
            }
        });
        /**
         * 截屏回调，获取截屏图片并显示到放大镜ImageView中
         */
        ((MainActivity) mContext).getMapView().setOnCaptureCallback(new CapMapView.OnCaptureCallback() {
            @Override
            public void onCaptured(Bitmap bitmap) {
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Posted to the UI thread because Android views may only be changed there.
                        plotAreaBiggerIv.setBitmap(bitmap);
                    }
                });
            }
        });

        /**
         * 地图点击事件处理，主要用来处理新图元绘制
         */
        ((MainActivity) mContext).getMapView().setMapEventListener(new MapEventListener() {
            @Override
            public void onMapClicked(MapClickInfo mapClickInfo) {
                // Single clicks go to the overlay first. If onTap consumes the click, the default
                // map handling is skipped.
                if (mNewPolygonOverlay != null && mapClickInfo.getClickType() == ClickType.CLICK_TYPE_SINGLE &&
                        mNewPolygonOverlay.onTap(PubDef.getPos84FromPosOnMap(m_proj, mapClickInfo.getClickPos()))) {
                    return;
                }
                super.onMapClicked(mapClickInfo);
            }

            @Override
            public void onMapMoved() {
                super.onMapMoved();
            }
        });

        ((MainActivity) mContext).getTerrainLayer().setVectorElementEventListener(new VectorElementEventListener() {
            @Override
            public boolean onVectorElementClicked(VectorElementClickInfo vectorElementClickInfo) {
                Log.i("haha", "onVectorElementClicked: " + vectorElementClickInfo.getClickPos().toString());
                // Terrain-layer clicks reach the overlay only when getCurMapType() returns 3;
                // otherwise they are left unhandled.
                if (((MainActivity) mContext).getCurMapType() == 3) {
                    if (mNewPolygonOverlay != null && vectorElementClickInfo.getClickType() == ClickType.CLICK_TYPE_SINGLE) {
                        MapPos mapPos = PubDef.getPos84FromPosOnMap(m_proj, vectorElementClickInfo.getClickPos());
                        // Keeps only x and y of the converted position before passing it to onTap.
                        MapPos pos = new MapPos(mapPos.getX(), mapPos.getY());
                        if (mNewPolygonOverlay.onTap(pos)) {
                            return true;
                        }
                    }
                }

                return false;
            }
        });

        ((MainActivity) mContext).getMapView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // Returning false outside step 2 lets the map view handle the gesture, for example
                // panning.
                if (step != 2) {
                    return false;
                }

                //调整中但既不拖动点也不拖动整体，或允许拖动地图时，交给地图处理
                if (isAdusting() && !canPanPoint && !canPanWhole) {
                    return false;
                } else if (canPanMap) {
                    return false;
                }
                // Every branch that does not return false falls through to return true, which
                // consumes the event so the map does not pan underneath an edit.
                switch (motionEvent.getAction()) {
                    // 只在点上触摸
                    case MotionEvent.ACTION_DOWN:
                        // When not adjusting, ACTION_DOWN is consumed without other work, so the
                        // long-press drawing branch of ACTION_MOVE can follow.
                        if (!isAdusting()) {
                            break;
                        }
                        ScreenPos pos = new ScreenPos(motionEvent.getX(), motionEvent.getY());
                        if (canPanPoint) {
                            // With no selected point there is nothing to drag, so the gesture goes
                            // to the map.
                            if (selectMapPos == null) {
                                return false;
                            }

                            ((MainActivity) mContext).getMapView().setCapParam((int) motionEvent.getX(), (int) motionEvent.getY());
                            ((MainActivity) mContext).getMapView().setNeedCapture(true);
                            ((MainActivity) mContext).getMapView().requestRender();
                            // The magnifier is shown at the touch point as soon as a vertex drag
                            // may start.
                            plotAreaBiggerIv.setVisibility(View.VISIBLE);

                            ScreenPos selectScreenPos = ((MainActivity) mContext).getMapView().mapToScreen(PubDef.getPosOnMapFrom84(m_proj, selectMapPos));

                            Log.i("haha", "onTouch: "+pos.toString());
                            Log.i("haha", "onTouch sel: "+selectScreenPos.toString());
                            // The touch must lie within 15dp of the selected point on both axes.
                            // For example, with dip2px(15) = 45px and the point at (200,300), a
                            // touch at (240,310) starts the drag, while one at (250,300) returns
                            // false and leaves mDownScreenPos unset.
                            if (Math.abs(pos.getX() - selectScreenPos.getX()) > DensityUtil.dip2px(mContext, 15) || Math.abs(pos.getY() - selectScreenPos.getY()) > DensityUtil.dip2px(mContext, 15)) {
                                return false;
                            }
                            mDownScreenPos = pos;

                        } else if (canPanWhole) {
                            // A selected polygon can only be grabbed from inside it. With no
                            // selected polygon, a touch anywhere starts a drag of every shape.
                            MapPos mapPos = ((MainActivity) mContext).getMapView().screenToMap(pos);
                            if (selectPolygon != null) {
                                if (!selectPolygon.pointInsidePolygon(mapPos)) {
                                    mDownScreenPos = null;
                                    return false;
                                }
                            }
                            mDownScreenPos = pos;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (isAdusting()) {
                            // Recorded before the branches, so ACTION_UP treats the gesture as a
                            // drag even if this move is rejected.
                            isMoved = true;
                            if (canPanPoint) {
                                if (mDownScreenPos == null) {
                                    return false;
                                }
                                ScreenPos pos1 = new ScreenPos(motionEvent.getX(), motionEvent.getY());
                                MapPos tMapPos = ((MainActivity) mContext).getMapView().screenToMap(pos1);
                                // Moves the vertex at selectPosIndex to the converted finger
                                // position. Which list it edits depends on POINTIN.
                                updatePos(selectPosIndex, PubDef.getPos84FromPosOnMap(m_proj, tMapPos));
                                ((MainActivity) mContext).getMapView().setCapParam((int) motionEvent.getX(), (int) motionEvent.getY());
                                ((MainActivity) mContext).getMapView().setNeedCapture(true);
                                ((MainActivity) mContext).getMapView().requestRender();
                                plotAreaBiggerIv.setVisibility(View.VISIBLE);
                                // Refreshes the selected position and point from the list that
                                // owns the vertex, so they match what was just moved.
                                if (POINTIN == POINT_IN_POINTLIST) {
                                    mShapeType = 0;
                                    selectMapPos = m_pointList.get(selectPosIndex);
                                    selectPoint = m_points.get(selectPosIndex);
                                } else if (POINTIN == POINT_IN_POLYGONS) {
                                    com.garralin.cloudquery_leader.app.GWMultiPolygon polygon = polygons.get(polygonKey);
                                    polygon.setShapeType(0);
                                    selectMapPos = polygon.getPosList().get(selectPosIndex);
                                    selectPoint = polygon.getPoints().get(selectPosIndex);
                                }
                            } else if (canPanWhole && mDownScreenPos != null) {
                                // Screen-pixel offset since the previous accepted event, not since
                                // the original touch-down.
                                float dx = motionEvent.getX() - mDownScreenPos.getX();
                                float dy = motionEvent.getY() - mDownScreenPos.getY();

                                if (selectPolygon != null) {
                                    List<MapPos> posList = null;
                                    if (selectPolygon.equals(m_polygon)) {
                                        posList = m_pointList;
                                    } else {
                                        posList = polygons.get(polygonKey).getPosList();
                                    }

                                    // The move is tried first on a copy of the positions. If
                                    // GeoCheckUtil.isLegal fails against any other shape, a toast
                                    // is shown and the real positions stay unchanged.
                                    if (polygons != null && polygons.size() > 0) {
                                        List<MapPos> cloneList = new ArrayList<>();
                                        cloneList.addAll(posList);
                                        movePoses(cloneList, dx, dy);
                                        // The current drawing is checked against every stored
                                        // polygon. A stored polygon is checked against the current
                                        // drawing and against every other stored polygon, skipping
                                        // its own key.
                                        if (selectPolygon.equals(m_polygon)) {
                                            Iterator<String> iterator = polygons.keySet().iterator();
                                            while (iterator.hasNext()) {
                                                String key = iterator.next();
                                                com.garralin.cloudquery_leader.app.GWMultiPolygon gwMultiPolygon = polygons.get(key);
                                                if (!GeoCheckUtil.isLegal(gwMultiPolygon, cloneList)) {
                                                    ToastUtil.showMsg(mContext, "要相交了");
                                                    return false;
                                                }
                                            }
                                        } else {
                                            if (!GeoCheckUtil.isLegal(cloneList, m_pointList)) {
                                                ToastUtil.showMsg(mContext, "要相交了");
                                                return false;
                                            }
                                            Iterator<String> iterator = polygons.keySet().iterator();
                                            while (iterator.hasNext()) {
                                                String key = iterator.next();
                                                if (key.equals(polygonKey)) {
                                                    continue;
                                                }
                                                com.garralin.cloudquery_leader.app.GWMultiPolygon gwMultiPolygon = polygons.get(key);
                                                if (!GeoCheckUtil.isLegal(gwMultiPolygon, cloneList)) {
                                                    ToastUtil.showMsg(mContext, "要相交了");
                                                    return false;
                                                }
                                            }
                                        }
                                    }

                                    // Applies the offset to the real list and redraws either the
                                    // stored polygon or the current drawing.
                                    movePoses(posList, dx, dy);
                                    if (!selectPolygon.equals(m_polygon)) {
                                        com.garralin.cloudquery_leader.app.GWMultiPolygon polygon = polygons.get(polygonKey);
                                        updateAllPos(polygon);
                                    } else {
                                        updateCurrentAllPos();
                                    }
                                } else {
                                    // With no selected polygon, every stored polygon and the
                                    // current drawing move by the same offset, without
                                    // intersection checks.
                                    if (polygons != null && polygons.size() > 0) {
                                        for (String key : polygons.keySet()) {
                                            com.garralin.cloudquery_leader.app.GWMultiPolygon multiPolygon = polygons.get(key);
                                            movePoses(multiPolygon.getPosList(), dx, dy);
                                            updateAllPos(multiPolygon);
                                        }
                                    }
                                    if (m_pointList != null && m_pointList.size() > 0) {
                                        movePoses(m_pointList, dx, dy);
                                        updateCurrentAllPos();
                                    }
                                }

                                // Advancing the anchor keeps each offset incremental. For example,
                                // a down at x=100 and a move to 110 give dx=10; the next move to
                                // 115 then gives dx=5, not 15.
                                mDownScreenPos = new ScreenPos(motionEvent.getX(), motionEvent.getY());
                            }
                        } else if (mShapeType == 0) {
                            long time = motionEvent.getEventTime() - motionEvent.getDownTime();
                            // Moves within 500 ms of touch-down are ignored. At 600 ms, the first
                            // accepted move taps the overlay to add a point, because isMoved is
                            // still false; later moves drag the last vertex.
                            if (time <= 500) {
                                break;
                            } else {
                                ScreenPos pos1 = new ScreenPos(motionEvent.getX(), motionEvent.getY());
                                MapPos tMapPos = ((MainActivity) mContext).getMapView().screenToMap(pos1);
                                if (!isMoved) {
                                    if (mNewPolygonOverlay != null)
                                        mNewPolygonOverlay.onTap(PubDef.getPos84FromPosOnMap(m_proj, tMapPos));
                                } else {
                                    // Drags the last vertex, so m_pointList must already hold at
                                    // least one point.
                                    updatePos(m_pointList.size() - 1, PubDef.getPos84FromPosOnMap(m_proj, tMapPos));
                                }
                                isMoved = true;
                                count++;
                                ((MainActivity) mContext).getMapView().setCapParam((int) motionEvent.getX(), (int) motionEvent.getY());
                                ((MainActivity) mContext).getMapView().setNeedCapture(true);
                                ((MainActivity) mContext).getMapView().requestRender();
                                plotAreaBiggerIv.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        ((MainActivity) mContext).getMapView().setNeedCapture(false);
                        // Every gesture end stops the map capture and hides the magnifier.
                        plotAreaBiggerIv.setVisibility(View.GONE);

                        pos = new ScreenPos(motionEvent.getX(), motionEvent.getY());
                        MapPos tMapPos = ((MainActivity) mContext).getMapView().screenToMap(pos);
                        // On a tap without movement, delete markers within 15dp of the touch are
                        // checked first. A hit deletes that polygon and returns at once; otherwise
                        // the tap goes to the overlay.
                        if (!isMoved) {
                            if (polygons != null && polygons.size() > 0) {
                                for (String key : polygons.keySet()) {
                                    com.garralin.cloudquery_leader.app.GWMultiPolygon polygon = polygons.get(key);
                                    MapPos centerPos = polygon.getDelelteMarker().getGeometry().getCenterPos();
                                    ScreenPos screenPos = ((MainActivity) mContext).getMapView().mapToScreen(centerPos);
                                    if (Math.abs(pos.getX() - screenPos.getX()) <= DensityUtil.dip2px(mContext, 15) && Math.abs(pos.getY() - screenPos.getY()) <= DensityUtil.dip2px(mContext, 15)) {
                                        delGwMultiPolygon(polygon);
                                        return true;
                                    }
                                }
                            }
                            if (mNewPolygonOverlay != null)
                                mNewPolygonOverlay.onTap(PubDef.getPos84FromPosOnMap(m_proj, tMapPos));
                        } else {
                            // Commits the final finger position to the last vertex at the end of a
                            // long-press drag.
                            if (!isAdusting() && mShapeType == 0) {
                                updatePos(m_pointList.size() - 1, PubDef.getPos84FromPosOnMap(m_proj, tMapPos));
                            }
                        }
                        // Ending a whole drag puts polygonStyle back on the dragged polygon and
                        // clears the whole-drag mode.
                        if (canPanWhole) {
                            if (selectPolygon != null) {
                                selectPolygon.setStyle(polygonStyle);
                            }
                            canPanWhole = false;
                        }
                        // Resets the per-gesture state so the next ACTION_DOWN starts fresh.
                        isMoved = false;
                        canPanPoint = false;
                        mDownScreenPos = null;
                        count = 0;
                        break;
                }
                return true;
            }
        });
    }
}
