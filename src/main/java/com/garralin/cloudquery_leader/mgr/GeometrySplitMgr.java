/*
 * Lets the user split one polygon, given as WKT, either with drawn lines or with drawn inner
 * polygons, and hands the resulting WKT pieces to a listener. Map taps come in through the overlay
 * and map listener set up in initLayer and go to clickMap, which appends a vertex to the
 * in-progress line held in the parallel lists m_posList, m_pointList, m_lineList and
 * m_dist_textList. saveGwMultiLine moves that line into gwMultiLineMap so several lines can be
 * drawn. In adjust mode a tapped vertex is selected, the arrow buttons shift it by a fixed number
 * of metres, and every line is then replayed through clickMap. cutGeometry checks all lines
 * against the polygon and its holes, calls the GeometryUtil cutting routine and checks the pieces
 * before reporting them. setData, or showLayout with WKT, must run after addLayout has built the
 * views and layers.
 */
package com.garralin.cloudquery_leader.mgr;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.UIManager;
import com.garralin.cloudquery_leader.add.NewPolygonOverlay;
import com.garralin.cloudquery_leader.add.P;
import com.garralin.cloudquery_leader.add.Segments_Intersect;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.Spatialcalculate;
import com.garralin.cloudquery_leader.entity.GWMultiLine;
import com.garralin.cloudquery_leader.entity.MoveDirection;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.geometry.PolygonGeometry;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyle;
import com.garralin.mobile.styles.LineStyleBuilder;
import com.garralin.mobile.styles.PointStyle;
import com.garralin.mobile.styles.PointStyleBuilder;
import com.garralin.mobile.styles.PolygonStyle;
import com.garralin.mobile.styles.PolygonStyleBuilder;
import com.garralin.mobile.styles.TextStyle;
import com.garralin.mobile.styles.TextStyleBuilder;
import com.garralin.mobile.ui.ClickType;
import com.garralin.mobile.ui.MapClickInfo;
import com.garralin.mobile.ui.MapEventListener;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.ui.VectorElementClickInfo;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;
import com.garralin.mobile.vectorelements.VectorElement;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.io.WKTReader;

import garralin.tdtlibrary.util.GeoPoint;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 要素分割Mgr
 */
public class GeometrySplitMgr extends BaseUIMgr {

    /**
     * Values of splitType. In line mode the drawn lines cut the polygon. In polygon mode the drawn
     * lists are closed into rings and passed to cutGeometryByPolygon. iv_switch_type toggles
     * between the two modes, and destroyLayout and setData reset to SPLIT_LINE.
     */
    public static final int SPLIT_LINE = 0;
    public static final int SPLIT_POLYGON = 1;
    /**
     * Markers stored in POINTIN that tell which list the selected vertex came from; the code only
     * compares them, so their values just need to differ.
     */
    private static int POINT_IN_LINES = 111, POINT_IN_POINTLIST = 112, DEFAULT = 113;

    private MapView mMapView;
    private Projection m_proj;
    private NewPolygonOverlay mNewPolygonOverlay = null;
    /**
     * Data sources and layers for vertices and for segments with their distance labels. initLayer
     * creates them and cleanLines sets them back to null, so they exist only between addLayout and
     * the next destroyLayout or hiddenLayout.
     */
    public LocalVectorDataSource m_vdsPoint = null;
    public LocalVectorDataSource m_vdsLine = null;
    public VectorLayer m_layerPoint = null;
    public VectorLayer m_layerLine = null;

    /**
     * Holds the original polygon drawn by showOriginPolygonLayer, the preview polygon of polygon
     * mode and, after a cut, the result pieces. clearAll empties it, which removes the original
     * outline as well.
     */
    private LocalVectorDataSource m_vdsPolygon = null;
    public VectorLayer m_layerPolygon = null;
    /**
     * The preview polygon currently in m_vdsPolygon. clickMap and revoke keep this reference so
     * they can remove the old preview before adding a rebuilt one. It exists only once the
     * in-progress line has three or more points.
     */
    private Polygon m_drawPolygon;// 绘制的面（用于选择面模式）

    /**
     * The in-progress line, kept as parallel lists. m_posList and m_pointList hold one entry per
     * vertex at the same index, and m_lineList holds one segment fewer. m_dist_textList gets one
     * label per segment, but only while showDist is set. Positions are kept in the 84 coordinates
     * taken from the click, while the Point elements carry projected positions.
     */
    private ArrayList<MapPos> m_posList = null;
    private ArrayList<Point> m_pointList = null;
    private ArrayList<Line> m_lineList = null;
    private ArrayList<Text> m_dist_textList = null;
    /**
     * Finished lines by key. saveGwMultiLine creates it lazily as a Hashtable, so iteration does
     * not follow insertion order. This matters for the line order in cutGeometry and for the
     * replay in movePoint.
     */
    private Map<String, GWMultiLine> gwMultiLineMap; //多线

    //选中的点
    private MapPos selectMapPos;
    /**
     * Together with selectMapPos and selectIndex, this is the vertex chosen in adjust mode. A
     * selectIndex of -1 means nothing is selected, and movePoint refuses to act unless all three
     * are set.
     */
    private Point selectPoint;
    private int selectIndex = -1;
    /**
     * resetSelPointStyle and movePoint use this to decide whether selectIndex indexes m_posList or
     * the GWMultiLine stored under lineKey.
     */
    private int POINTIN = DEFAULT;//DEFAULT=未选中  POINT_IN_POINTLIST=在m_posList,POINT_IN_LINES=在gwMultiLineMap
    /**
     * Set by enableAdjustPos. While it is true, overlay taps are ignored and clicks on vertices
     * select them instead of adding points.
     */
    private boolean isAdjustPosEnable = false;// 是否允许调整位置
    private String lineKey;

    private View backView;
    private ImageView iv_layer;
    private ImageView iv_adjust;
    private View iv_drawline;
    private ImageView iv_revoke, iv_clear;
    private Button btn_cut;
    private ImageView iv_switch_type;

    private View ly_view_move;
    private ImageView iv_move_close, iv_move_top, iv_move_bottom, iv_move_left, iv_move_right;
    private View operateView;
    private ViewGroup mRootLayout;
    private String mPolygonWkt;//面wkt
    private Geometry mPolygon;//面

    //样式
    private PointStyle lastPointStyle;//最后一个点
    private PointStyle normalPointStyle;//普通点样式
    private PointStyle selectPointStyle;//选中的点样式
    private LineStyle lineStyle;//线样式
    private PolygonStyle polygonStyle;//面样式
    private TextStyle textStyle;//文字样式
    private boolean showDist = false;//是否显示距离
    private int splitType = SPLIT_LINE;

    //地图中心点和缩放比例
    private MapPos mCenterPos;
    /**
     * Map focus and zoom saved by hiddenLayout and restored by showLayoutFromStack. mCenterPos
     * stays null until the first hide, and then the restore is skipped.
     */
    private float mZoomLevel;

    //回调
    private OnSplitFinishListener onSplitFinishListener;

    /**
     * Only the newest vertex of the in-progress line wears lastPointStyle; this demotes it before
     * clickMap appends a new one. Both lists must be non-empty, so on the first tap the call does
     * nothing.
     */
    private void changeLastPointToNormal() {
        if (m_pointList != null && m_pointList.size() > 0 && m_posList != null && m_posList.size() > 0) {
            int index = m_pointList.size() - 1;
            m_pointList.get(index).setStyle(normalPointStyle);
        }
    }

    /**
     * Counterpart used by revoke: after the newest vertex is removed, the vertex that is now last
     * gets lastPointStyle back.
     */
    private void changeNormalPointToLast() {
        if (m_pointList != null && m_pointList.size() > 0 && m_posList != null && m_posList.size() > 0) {
            int index = m_pointList.size() - 1;
            m_pointList.get(index).setStyle(lastPointStyle);
        }
    }

    /**
     * Full teardown used by destroyLayout and hiddenLayout. It drops the list objects and the
     * preview polygon, removes the three layers from the map and sets the layers and data sources
     * to null. clearLine, clearAll and clickMap dereference these lists and sources, so they need
     * initLayer to run again through addLayout first.
     */
    private void cleanLines() {
        m_posList = null;
        m_pointList = null;
        m_lineList = null;
        m_dist_textList = null;
        m_drawPolygon = null;
        iv_adjust.setSelected(false);
        selectIndex = -1;
        selectPoint = null;
        selectMapPos = null;

        if (null != m_layerPolygon) {
            ((MainActivity) (mContext)).getMapView().getLayers().remove(m_layerPolygon);
            m_layerPolygon = null;
            m_vdsPolygon = null;
        }

        if (null != m_layerPoint) {
            ((MainActivity) (mContext)).getMapView().getLayers().remove(m_layerPoint);
            m_layerPoint = null;
            m_vdsPoint = null;
        }

        if (null != m_layerLine) {
            ((MainActivity) (mContext)).getMapView().getLayers().remove(m_layerLine);
            m_layerLine = null;
            m_vdsLine = null;
        }
        if (null != gwMultiLineMap) {
            gwMultiLineMap.clear();
        }
    }

    /**
     * Empties the polygon data source as well as every line, so the original outline disappears
     * together with the drawing. It is used when the split mode or the base map changes, and
     * before the result pieces are drawn.
     */
    private void clearAll() {
        m_vdsPolygon.clear();
        clearLine();
    }

    /**
     * Removes every drawn line, both the in-progress one and the stored ones, from the lists and
     * from the map, and ends any selection. The original polygon stays. The method requires the
     * lists and sources created in initLayer.
     */
    private void clearLine() {
        m_posList.clear();
        m_pointList.clear();
        m_lineList.clear();
        m_dist_textList.clear();
        m_vdsPoint.clear();
        m_vdsLine.clear();
        iv_adjust.setSelected(false);
        selectIndex = -1;
        selectPoint = null;
        selectMapPos = null;
        if (null != gwMultiLineMap) {
            gwMultiLineMap.clear();
        }
    }

    /**
     * Clears the same data as clearLine but keeps selectIndex, selectPoint and selectMapPos, so
     * movePoint can rebuild the drawing and then apply the selection to the redrawn vertex.
     */
    private void clearLineNotAdjust() {
        m_posList.clear();
        m_pointList.clear();
        m_lineList.clear();
        m_dist_textList.clear();
        m_vdsPoint.clear();
        m_vdsLine.clear();
        if (null != gwMultiLineMap) {
            gwMultiLineMap.clear();
        }
    }

    /**
     * Appends one tapped 84 position to the in-progress line. In polygon mode it first rejects a
     * point outside the original polygon. It then rejects a point whose new segment would cross an
     * earlier one. Otherwise it adds the vertex, a segment to the previous vertex, an optional
     * distance label and, in polygon mode, a refreshed preview polygon. movePoint also calls it to
     * replay stored positions.
     */
    private void clickMap(MapPos mapPos) {
        // mPolygon is null when showOriginPolygonLayer could not read the WKT, and then every
        // point passes this test.
        if (splitType == SPLIT_POLYGON && null != mPolygon) {
            Coordinate coordinate = new Coordinate(mapPos.getX(), mapPos.getY());
            GeometryFactory factory = new GeometryFactory();
            com.vividsolutions.jts.geom.Point point = factory.createPoint(coordinate);
            if (!mPolygon.contains(point)) {
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showMsg(mContext, "请在图斑里面绘制面");
                    }
                });
                return;
            }
        }

        // The candidate point is added to both lists only for this test and removed again
        // afterwards. The Point made here never reaches a data source; the real one is created
        // further down.
        if (m_pointList.size() > 2) {
            m_posList.add(mapPos);
            Point add_point = new Point(PubDef.getPosOnMapFrom84(m_proj, mapPos), lastPointStyle);
            m_pointList.add(add_point);
            // Tests the new last segment against every earlier segment except the one that shares
            // its start. Example with three existing vertices plus the candidate (size 4): at i=0
            // segment 0-1 is tested against 2-3, then i becomes 1, which equals 4-3, and the loop
            // stops, so the adjacent segment 1-2 is never tested. With size 5, segments 0-1 and
            // 1-2 are both tested.
            for (int i = 0; i < m_pointList.size(); ) {
                if (i == m_pointList.size() - 3)
                    break;
                // Each coordinate is divided by 1000000 before it is handed to Segments_Intersect;
                // cutGeometry applies the same scaling.
                P g1 = new P(m_posList.get(i).getX() / 1000000, m_posList.get(i).getY() / 1000000);
                P g2 = new P(m_posList.get(++i).getX() / 1000000, m_posList.get(i).getY() / 1000000);
                P g3 = new P(m_posList.get(m_posList.size() - 2).getX() / 1000000, m_posList.get(m_posList.size() - 2).getY() / 1000000);
                P g4 = new P(m_posList.get(m_posList.size() - 1).getX() / 1000000, m_posList.get(m_posList.size() - 1).getY() / 1000000);

                Segments_Intersect si = new Segments_Intersect(g1, g2, g3, g4);
                boolean b = si.Segment_Intersect();
                if (b) {
                    System.out.println("相交");
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                        }
                    });
                    // On a crossing, the temporary entries are removed so both lists keep their
                    // previous length, and the tap is dropped.
                    m_posList.remove(m_posList.size() - 1);
                    m_pointList.remove(m_pointList.size() - 1);
                    return;
                } else {
                    System.out.println("非相交");
                }
            }
            m_posList.remove(m_posList.size() - 1);
            m_pointList.remove(m_pointList.size() - 1);
        }

        changeLastPointToNormal();
        m_posList.add(mapPos);
        Point add_point = new Point(PubDef.getPosOnMapFrom84(m_proj, mapPos), lastPointStyle);
        m_pointList.add(add_point);
        m_vdsPoint.add(add_point);
        // A segment needs two vertices, so the first tap only adds a point. Each later tap joins
        // the two newest positions.
        if (m_posList.size() >= 2) {
            MapPos startMapPos = m_posList.get(m_posList.size() - 2);
            MapPos endMapPos = m_posList.get(m_posList.size() - 1);
            VectorElement line = MapUtil.getLine(m_proj, startMapPos, endMapPos, lineStyle);
            // The segment is attached to the terrain only when the activity reports map type 3.
            boolean is_3d = ((MainActivity) (mContext)).getCurMapType() == 3;
            line.attachTerrain(is_3d);
            m_lineList.add((Line) line);
            m_vdsLine.add(line);
            if (showDist) {
                Text distText = getDistText(startMapPos, endMapPos);
                m_dist_textList.add(distText);
                m_vdsLine.add(distText);
            }
        }
        // In polygon mode the old preview is always removed. From three vertices on, it is rebuilt
        // from the whole m_posList, so it follows every added point.
        if (splitType == SPLIT_POLYGON) {
            if (null != m_drawPolygon) {
                m_vdsPolygon.remove(m_drawPolygon);
            }
            if (m_posList.size() >= 3) {
                Polygon polygon = MapUtil.getPolygon(m_proj, m_posList, polygonStyle);
                m_drawPolygon = polygon;
                if (null != polygon) {
                    m_vdsPolygon.add(polygon);
                }
            }
        }
    }

    //执行分割
    private void cutGeometry() {
        //至少三个点时判断是否相交
        if (m_pointList.size() > 2) {
            // This is the same crossing test as in clickMap, applied to the newest existing
            // segment. With exactly three points the loop stops at once, because i is 0 and 3-3 is
            // 0. Stored lines are not tested here.
            for (int i = 0; i < m_pointList.size(); ) {
                if (i == m_pointList.size() - 3)
                    break;
                P g1 = new P(m_posList.get(i).getX() / 1000000, m_posList.get(i).getY() / 1000000);
                P g2 = new P(m_posList.get(++i).getX() / 1000000, m_posList.get(i).getY() / 1000000);
                P g3 = new P(m_posList.get(m_posList.size() - 2).getX() / 1000000, m_posList.get(m_posList.size() - 2).getY() / 1000000);
                P g4 = new P(m_posList.get(m_posList.size() - 1).getX() / 1000000, m_posList.get(m_posList.size() - 1).getY() / 1000000);

                Segments_Intersect si = new Segments_Intersect(g1, g2, g3, g4);
                boolean b = si.Segment_Intersect();
                if (b) {
                    System.out.println("相交");
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                        }
                    });
                    return;
                } else {
                    System.out.println("非相交");
                }
            }
        }

        // GeometryUtil fills cutResult with the WKT of the pieces. If it stays empty, the method
        // returns without a message and without calling the listener.
        List<String> cutResult = new ArrayList<>();
        // Stored lines come first, in Hashtable order, which is not insertion order. The
        // in-progress line comes last. With is_gcj02 set, getLineWkt converts copies of these
        // lists to GPS84 positions.
        List<String> lineWktList = getLineWktList();
        // The polygon is parsed again from mPolygonWkt for these checks; mPolygon, read in
        // showOriginPolygonLayer, is only used by clickMap and movePoint.
        Geometry polygonGeo = GeometryUtil.getJtsGeoFromWkt(mPolygonWkt);
        if (null == polygonGeo) {
            Toast.makeText(mContext, "分割不合法，请重新绘制", Toast.LENGTH_SHORT).show();
            return;
        }
        // poorLineCount counts every failed check, and any count above zero cancels the cut.
        // isLineOutOfSplitPolygon only chooses the message, which tells the user that the start
        // and end points must lie outside the polygon.
        boolean isLineOutOfSplitPolygon = false;
        int poorLineCount = 0;
        // lineIndex rises only for lines that parsed, so the endpoint test below runs only for the
        // first parsable line in lineWktList. That is a stored line whenever any exist.
        int lineIndex = 0;
        for (int i = 0; i < lineWktList.size(); i++) {
            String lineWkt = lineWktList.get(i);
            Geometry lineGeo = GeometryUtil.getJtsGeoFromWkt(lineWkt);
            if (null == lineGeo) {
                continue;
            }

            // 判断线与圈层以外且之间的关系

            //start
            if (lineIndex == 0 && splitType == SPLIT_LINE) {//只有分割线才需要判断
                // The first and last component lines give the start and end of the whole drawn
                // line. For a single LineString both refer to the same object. A MultiLineString
                // with no parts leaves both null, and the test is skipped.
                LineString fistLineString = null;
                LineString lastLineString = null;
                if (lineGeo instanceof LineString) {
                    fistLineString = (LineString) lineGeo;
                    lastLineString = fistLineString;
                } else if (lineGeo instanceof MultiLineString) {
                    MultiLineString multiLineString = (MultiLineString) lineGeo;
                    if (multiLineString.getNumGeometries() > 0) {
                        fistLineString = (LineString) multiLineString.getGeometryN(0);
                        lastLineString = (LineString) multiLineString.getGeometryN(multiLineString.getNumGeometries() - 1);
                    }
                }
                // For a Polygon and for a MultiPolygon alike, a start or end point strictly inside
                // the polygon fails the line and breaks out of the whole loop, so later lines are
                // not checked. In JTS a point lying on the boundary is not contained, so it
                // passes.
                if (polygonGeo instanceof com.vividsolutions.jts.geom.Polygon) {
                    if (fistLineString != null) {
                        if (polygonGeo.contains(fistLineString.getStartPoint())
                                || (lastLineString != null && polygonGeo.contains(lastLineString.getEndPoint()))) {
                            isLineOutOfSplitPolygon = true;
                            poorLineCount++;
                            break;
                        }
                    } else if (lastLineString != null) {
                        if (polygonGeo.contains(lastLineString.getEndPoint())) {
                            isLineOutOfSplitPolygon = true;
                            poorLineCount++;
                            break;
                        }
                    }
                } else {
                    if (fistLineString != null && polygonGeo.contains(fistLineString.getStartPoint())) {
                        isLineOutOfSplitPolygon = true;
                        poorLineCount++;
                        break;
                    } else if (lastLineString != null && polygonGeo.contains(lastLineString.getEndPoint())) {
                        isLineOutOfSplitPolygon = true;
                        poorLineCount++;
                        break;
                    }
                }
            }
            //end
            lineIndex++;

            // From here each parsed line is judged by its intersection with the polygon.
            // Intersection types other than LineString and MultiLineString add nothing to
            // poorLineCount.
            GeometryFactory factory = new GeometryFactory();
            Geometry intersection = lineGeo.intersection(polygonGeo);
            // A single intersection piece is accepted unless the line meets a hole badly. Each
            // interior ring is turned into a polygon of its own and passed to
            // lineCrossPolygonLegal. The count rises only when that call returns false and the
            // line also crosses the hole. The first such hole ends the ring scan.
            if (intersection instanceof LineString) {
                LineString lineIntersec = (LineString) intersection;
                com.vividsolutions.jts.geom.Point startPoint = lineIntersec.getStartPoint();
                com.vividsolutions.jts.geom.Point endPoint = lineIntersec.getEndPoint();
                // In JTS, getStartPoint and getEndPoint return null for an empty LineString, so an
                // empty intersection counts as a failure.
                if (startPoint == null || endPoint == null) {
                    poorLineCount++;
                } else {
                    // 判断线与圈层之间的关系
                    if (polygonGeo instanceof com.vividsolutions.jts.geom.Polygon) {
                        com.vividsolutions.jts.geom.Polygon ploy = (com.vividsolutions.jts.geom.Polygon) polygonGeo;
                        for (int j = 0; j < ploy.getNumInteriorRing(); j++) {
                            com.vividsolutions.jts.geom.Polygon ployT = factory.createPolygon((LinearRing) ploy.getInteriorRingN(j), null);
                            boolean flag = lineCrossPolygonLegal(ployT, lineGeo);
                            if (!flag) {
                                boolean crosses = lineGeo.crosses(ployT);
                                if (crosses) {
                                    poorLineCount++;
                                    break;
                                }
                            }
                        }
                    } else if (polygonGeo instanceof MultiPolygon) {
                        // For a MultiPolygon the same hole test runs for each member polygon. The
                        // break leaves only the ring loop of the current member, so later members
                        // are still tested and can raise the count again.
                        MultiPolygon multiPolygon = (MultiPolygon) polygonGeo;
                        for (int j = 0; j < multiPolygon.getNumGeometries(); j++) {
                            Geometry geometry = multiPolygon.getGeometryN(j);
                            if (geometry instanceof com.vividsolutions.jts.geom.Polygon) {
                                for (int k = 0; k < ((com.vividsolutions.jts.geom.Polygon) geometry).getNumInteriorRing(); k++) {
                                    com.vividsolutions.jts.geom.Polygon ployT = factory.createPolygon((LinearRing) ((com.vividsolutions.jts.geom.Polygon) geometry).getInteriorRingN(k), null);
                                    boolean flag = lineCrossPolygonLegal(ployT, lineGeo);
                                    if (!flag) {
                                        boolean crosses = lineGeo.crosses(ployT);
                                        if (crosses) {
                                            poorLineCount++;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (intersection instanceof MultiLineString) {
                // Several intersection pieces mean the line enters and leaves the polygon more
                // than once. At least one piece must qualify below, otherwise the line fails once.
                MultiLineString multiLineString = (MultiLineString) intersection;
                boolean isLineInSplitPolygon = false;
                for (int j = 0; j < multiLineString.getNumGeometries(); j++) {
                    LineString lineString = (LineString) multiLineString.getGeometryN(j);
                    Geometry startPointNew = lineString.getStartPoint();
                    Geometry endPointNew = lineString.getEndPoint();
                    Geometry startPointOld = ((LineString) lineGeo).getStartPoint();
                    Geometry endPointOld = ((LineString) lineGeo).getEndPoint();
                    if (startPointNew == null || endPointNew == null) {
                        poorLineCount++;
                    } else {
                        // In polygon mode any non-empty piece is enough, and the hole tests and
                        // the middle-piece test are skipped for it.
                        if (splitType == SPLIT_POLYGON) {
                            isLineInSplitPolygon = true;
                            continue;
                        }
                        // 判断线与圈层之间的关系

                        if (polygonGeo instanceof com.vividsolutions.jts.geom.Polygon) {
                            com.vividsolutions.jts.geom.Polygon ploy = (com.vividsolutions.jts.geom.Polygon) polygonGeo;
                            for (int k = 0; k < ploy.getNumInteriorRing(); k++) {
                                com.vividsolutions.jts.geom.Polygon ployT = factory.createPolygon((LinearRing) ploy.getInteriorRingN(k), null);
                                boolean flag = lineCrossPolygonLegal(ployT, lineGeo);
                                if (!flag) {
                                    boolean crosses = lineGeo.crosses(ployT);
                                    if (crosses) {
                                        poorLineCount++;
                                        break;
                                    }
                                }
                            }
                        } else if (polygonGeo instanceof MultiPolygon) {
                            MultiPolygon multiPolygon = (MultiPolygon) polygonGeo;
                            for (int k = 0; k < multiPolygon.getNumGeometries(); k++) {
                                Geometry geometry = multiPolygon.getGeometryN(k);
                                if (geometry instanceof com.vividsolutions.jts.geom.Polygon) {
                                    for (int l = 0; l < ((com.vividsolutions.jts.geom.Polygon) geometry).getNumInteriorRing(); l++) {
                                        com.vividsolutions.jts.geom.Polygon ployT = factory.createPolygon((LinearRing) ((com.vividsolutions.jts.geom.Polygon) geometry).getInteriorRingN(l), null);
                                        boolean flag = lineCrossPolygonLegal(ployT, lineGeo);
                                        if (!flag) {
                                            boolean crosses = lineGeo.crosses(ployT);
                                            if (crosses) {
                                                poorLineCount++;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // Points are compared through their WKT text. A piece qualifies when its
                        // start and end both differ from the drawn line's own endpoints, meaning
                        // it runs between two boundary crossings. Example: a line from outside
                        // that crosses a concave polygon twice gives two pieces, each ending on
                        // the boundary, so it passes. If the line starts inside, its first piece
                        // shares that start and does not qualify.
                        if (!startPointNew.toString().equals(startPointOld.toString()) &&
                                !endPointNew.toString().equals(endPointOld.toString())) {//是否是中间线
                            isLineInSplitPolygon = true;
                        }
                    }
                }
                if (!isLineInSplitPolygon) {
                    poorLineCount++;
                }
            }
        }
        // Failures are reported only here, after the loop, with one message for all failed lines.
        if (poorLineCount > 0) {
            if (isLineOutOfSplitPolygon) {
                Toast.makeText(mContext, "分割不合法，起止点应在图斑范围外", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext, "分割不合法，请重新绘制", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // Line mode hands the original WKT and all line WKTs to GeometryUtil.cutGeometry, which
        // adds the pieces to cutResult.
        if (splitType == SPLIT_LINE) {//线分割
            GeometryUtil.cutGeometry(mPolygonWkt, lineWktList, cutResult);
        } else if (splitType == SPLIT_POLYGON) {//面分割
            // getPosPosList returns null, after showing its own toast, when any list has two or
            // fewer points.
            List<List<MapPos>> posPosList = getPosPosList();
            if (CollectionUtil.isEmpty(posPosList)) {
                return;
            }
            List<Geometry> geometryList = new ArrayList<>();
            for (int i = 0; i < posPosList.size(); i++) {
                List<MapPos> posList = posPosList.get(i);
                if (posList.size() < 2) {
                    continue;
                }
                // Without is_gcj02 these are the live m_posList and stored lists, so the closing
                // point is appended to them as well. JTS needs a closed ring of at least 4
                // coordinates, so 3 drawn points plus the closing one is the minimum.
                MapPos firstPos = posList.get(0);
                MapPos lastPos = posList.get(posList.size() - 1);
                if (firstPos.getX() != lastPos.getX() ||
                        firstPos.getY() != lastPos.getY()) {
                    posList.add(firstPos);
                }
                Coordinate[] coordinates = new Coordinate[posList.size()];
                for (int j = 0; j < posList.size(); j++) {
                    MapPos mapPos = posList.get(j);
                    coordinates[j] = new Coordinate(mapPos.getX(), mapPos.getY());
                }
                GeometryFactory factory = new GeometryFactory();
                LinearRing ring = factory.createLinearRing(coordinates);
                com.vividsolutions.jts.geom.Polygon polygon = factory.createPolygon(ring);
                geometryList.add(polygon);
            }
            //判断异面之间不存在相交
            boolean isContainsPolygonCross = false;
            // Every ordered pair is tested, so each pair is tried twice. A pair whose WKT text is
            // equal is taken as a polygon compared with itself and is skipped. JTS intersects is
            // also true when polygons only share boundary points, so drawn polygons that touch
            // count as a crossing. The break leaves only the inner loop.
            for (Geometry geometry : geometryList) {
                com.vividsolutions.jts.geom.Polygon polygon1 = (com.vividsolutions.jts.geom.Polygon) geometry;
                for (Geometry geometry2 : geometryList) {
                    com.vividsolutions.jts.geom.Polygon polygon2 = (com.vividsolutions.jts.geom.Polygon) geometry2;
                    if (polygon1.toString().equals(polygon2.toString())) {
                        continue;
                    }
                    boolean intersects = polygon1.intersects(polygon2);
                    if (intersects) {
                        isContainsPolygonCross = true;
                        break;
                    }
                }
            }
            if (isContainsPolygonCross) {
                Toast.makeText(mContext, "分割不合法，地块产生了相交", Toast.LENGTH_SHORT).show();
                return;
            }
            // Polygon mode passes the original WKT and the position lists themselves, not WKT
            // text, to cutGeometryByPolygon.
            GeometryUtil.cutGeometryByPolygon(mPolygonWkt, posPosList, cutResult);
        }

        if (CollectionUtil.isEmpty(cutResult)) {
            return;
        }

        // Each piece is parsed back and must be both simple and valid in JTS terms. Pieces that do
        // not parse are skipped rather than counted. Example: with two invalid pieces out of five,
        // the message reports 2 and the whole result is dropped.
        int errorCount = 0;
        for (String wkt : cutResult) {
            Geometry geometry = GeometryUtil.getJtsGeoFromWkt(wkt);
            if (geometry == null) {
                continue;
            }
            if (geometry.isSimple() && geometry.isValid()) {
                continue;
            } else {
                errorCount++;
            }
        }
        if (errorCount > 0) {
            Toast.makeText(mContext, "分割的图形有" + errorCount + "个不合法，请重新切割", Toast.LENGTH_SHORT).show();
            return;
        }

        Log.i("cutTest", "cutGeometry result count: " + cutResult.size());

        //先清地图
        clearLine();
        clearAll();

        //构建图斑面 显示
        LineStyleBuilder lineStyleBuilder = new LineStyleBuilder();
        lineStyleBuilder.setWidth(2);
        lineStyleBuilder.setColor(new Color(0xffff00ff));
        LineStyle cutLineStyle = lineStyleBuilder.buildStyle();

        PolygonStyleBuilder polygonStyleBuilder = new PolygonStyleBuilder();
        polygonStyleBuilder.setColor(new Color(0x6600ffcc));
        polygonStyleBuilder.setLineStyle(cutLineStyle);
        PolygonStyle cutPolygonStyle = polygonStyleBuilder.buildStyle();

        for (String wkt : cutResult) {
            Log.i("cutTest", "cutGeometry split result: " + wkt);
            // Only PolygonGeometry results are drawn; other geometry types returned by the WKT
            // conversion are not added.
            com.garralin.mobile.geometry.Geometry geometry = GeometryUtil.getGwGeoFromWkt(wkt);
            if (null != geometry && geometry instanceof PolygonGeometry) {
                Polygon polygon = new Polygon((PolygonGeometry) geometry, cutPolygonStyle);
                m_vdsPolygon.add(polygon);
            }
        }

        // backBtnClick runs destroyLayout, which removes the layers and resets the state, before
        // the listener receives cutResult. The listener therefore runs with the manager already
        // closed.
        backBtnClick();//返回

        if (null != onSplitFinishListener) {
            onSplitFinishListener.onSplitFinish(cutResult);//将切割好的几何返回
        }
    }

    /**
     * Leaves adjust mode. It hides the arrow panel, shows the adjust and layer buttons again,
     * restores the selected vertex's style and clears the selection. resetSelPointStyle reads
     * POINTIN, so it runs before POINTIN is reset to DEFAULT.
     */
    private void disableAdjustPos() {
        isAdjustPosEnable = false;
        iv_adjust.setSelected(false);
        ly_view_move.setVisibility(View.GONE);
        iv_adjust.setVisibility(View.VISIBLE);
        iv_layer.setVisibility(View.VISIBLE);
        resetSelPointStyle();
        selectIndex = -1;
        selectMapPos = null;
        selectPoint = null;
        POINTIN = DEFAULT;
    }

    /**
     * Enters adjust mode. From now on overlay taps stop adding vertices and clicks on vertices
     * select them, and the arrow panel takes the place of the adjust and layer buttons.
     */
    private void enableAdjustPos() {
        isAdjustPosEnable = true;
        iv_adjust.setSelected(true);
        ly_view_move.setVisibility(View.VISIBLE);
        iv_adjust.setVisibility(View.GONE);
        iv_layer.setVisibility(View.GONE);
    }

    /**
     * Builds the label placed at the middle of a segment. The distance comes from Spatialcalculate
     * between the two 84 positions; above 1000 m it is shown in kilometres with two decimals.
     * Examples: 1234.5 m gives 1.23千米, 850.456 m gives 850.46米, and exactly 1000 m stays 1000.00米.
     * The midpoint is averaged in 84 coordinates and then projected.
     */
    private Text getDistText(MapPos start, MapPos end) {
        TextStyleBuilder textStyleBuilder = new TextStyleBuilder();
        textStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 4));
        textStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.01f));
        textStyleBuilder.setStrokeColor(new Color(0xFF24FF00));
        textStyleBuilder.setColor(new Color(0xFF24FF00));
        textStyleBuilder.setHideIfOverlapped(false);
        NumberFormat numberFormat = new DecimalFormat("##0.00");
        float dis = Spatialcalculate.toMetersComplete(PubDef.MapPos84ToGeoPoint(start), PubDef.MapPos84ToGeoPoint(end));
        String text;
        if (dis > 1000) {
            text = numberFormat.format(dis / 1000) + "千米";
        } else {
            text = numberFormat.format(dis) + "米";
        }
        MapPos to84 = new MapPos((start.getX() + end.getX()) / 2, (start.getY() + end.getY()) / 2);
        MapPos to0 = PubDef.getPosOnMapFrom84(m_proj, to84);

        return new Text(to0, textStyleBuilder.buildStyle(), text);
    }

    /**
     * Turns one position list into line WKT. A list of fewer than two points shows a toast and
     * gives null, and callers leave null or empty results out.
     */
    private String getLineWkt(List<MapPos> posList) {
        if (posList != null && posList.size() >= 2) {
            // With is_gcj02 set, a converted copy is used, so the stored points keep their
            // coordinates.
            if (mApp.is_gcj02) {
                posList = toGps84(posList);
            }
            Geometry line = MapUtil.getWktLineNoCloseByPos(posList);
            if (line == null) {
                return null;
            }
            return line.toString();
        } else {
            ToastUtil.showMsg(mContext, "分割线至少两个点");
            return null;
        }
    }

    /**
     * A list that getLineWkt rejects only shows a toast and is left out, so the cut can go on with
     * the lines that remain.
     */
    private List<String> getLineWktList() {
        List<String> wktList = new ArrayList<>();
        if (null != gwMultiLineMap && gwMultiLineMap.size() > 0) {
            for (String key : gwMultiLineMap.keySet()) {
                String lineWkt = getLineWkt(gwMultiLineMap.get(key).getPosList());
                if (!TextUtils.isEmpty(lineWkt)) {
                    wktList.add(lineWkt);
                }
            }
        }
        if (CollectionUtil.isNotEmpty(m_posList)) {
            String lineWkt = getLineWkt(m_posList);
            if (!TextUtils.isEmpty(lineWkt)) {
                wktList.add(lineWkt);
            }
        }
        return wktList;
    }

    /**
     * 获取经度平移量
     */
    public static double getMoveLng(double latitude, double meter) {
        // Degrees of longitude for an eastward distance on a sphere of EARTH_RADIUS: the metres
        // are divided by the radius of the parallel, R·cos(lat), and the radians are turned into
        // degrees. Example: 1 m at latitude 60° gives 180/(π·6378137·0.5), about 1.797e-5°, while
        // at the equator it is about 8.98e-6°. Towards the poles cos approaches zero and the step
        // grows without bound.
        return 180.0 / (Math.PI * EARTH_RADIUS * Math.cos(Math.toRadians(latitude))) * meter;
    }

    /**
     * Used by both shift helpers. MOVE_LENGTH is how many metres each arrow step moves a vertex.
     */
    public static final double EARTH_RADIUS = 6378137;//赤道半径(单位m)
    public static final double MOVE_LENGTH = 1.0;//平移的距离米

    /**
     * 获取纬度平移量
     */
    public static double getMoveLat(double meter) {
        // Degrees of latitude for a northward distance: meter / R radians, turned into degrees.
        // Example: 1 m gives 180/(π·6378137), about 8.983e-6°, wherever the point is.
        return 180.0 / (Math.PI * EARTH_RADIUS) * meter;
    }

    /**
     * Returns the live lists, or GPS84 copies of them when is_gcj02 is set. Returns null after a
     * toast when any list has 2 or fewer points.
     */
    private List<List<MapPos>> getPosPosList() {
        List<List<MapPos>> posPosList = new ArrayList<>();
        if (null != gwMultiLineMap && gwMultiLineMap.size() > 0) {
            for (String key : gwMultiLineMap.keySet()) {
                posPosList.add(gwMultiLineMap.get(key).getPosList());
            }
        }
        if (CollectionUtil.isNotEmpty(m_posList)) {
            posPosList.add(m_posList);
        }
        // One short list sets the whole result to null, so nothing is cut when any stored or
        // in-progress ring has fewer than three points.
        for (List<MapPos> posList : posPosList) {
            if (posList.size() <= 2) {
                ToastUtil.showMsg(mContext, "分割面至少三个点");
                posPosList = null;
                break;
            }
        }
        if (null != posPosList && mApp.is_gcj02) {
            for (int i = 0; i < posPosList.size(); i++) {
                posPosList.set(i, toGps84(posPosList.get(i)));
            }
        }
        return posPosList;
    }

    /** A GPS84 copy of the given GCJ-02 positions; the list itself is left as it is. */
    private static List<MapPos> toGps84(List<MapPos> posList) {
        List<MapPos> gps84List = new ArrayList<>();
        for (MapPos mapPos : posList) {
            gps84List.add(GCJ02Util.gcj02ToGps84(mapPos));
        }
        return gps84List;
    }

    /**
     * Wires every button. It must run after initUI, because it dereferences the views found there.
     */
    private void initClick() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });

        iv_layer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopLayer(v);
            }
        });

        // Undo is blocked in adjust mode and touches only the in-progress line.
        iv_revoke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                revoke();
            }
        });

        iv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearLine();
            }
        });

        btn_cut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves adjust mode through the close button first. This restores the selected
                // vertex's normal style and clears the selection before the cut.
                iv_move_close.callOnClick();
                cutGeometry();
            }
        });

        iv_adjust.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adjust mode needs at least one vertex, either in a stored line or in the
                // in-progress line.
                if (iv_adjust.isSelected()) {
                    return;
                } else {
                    //点大于0才响应
                    if ((null == gwMultiLineMap || gwMultiLineMap.size() == 0)
                            && CollectionUtil.isEmpty(m_posList)) {
                        ToastUtil.showMsg(mContext, "无调整的点");
                        return;
                    }
                }
                enableAdjustPos();
            }
        });

        // Consuming every touch on the arrow panel keeps taps on it from reaching the map
        // underneath.
        ly_view_move.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        iv_move_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disableAdjustPos();
            }
        });

        // Each arrow handles raw touches, so holding it can repeat the move; see movePoint with a
        // MotionEvent.
        iv_move_top.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return movePoint(event, MoveDirection.TOP, iv_move_top);
            }
        });

        iv_move_bottom.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return movePoint(event, MoveDirection.BOTTOM, iv_move_bottom);
            }
        });

        iv_move_left.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return movePoint(event, MoveDirection.LEFT, iv_move_left);
            }
        });

        iv_move_right.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return movePoint(event, MoveDirection.RIGHT, iv_move_right);
            }
        });

        iv_drawline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                // A line is stored only when it has two or more vertices. The new random UUID key
                // keeps each stored line separate.
                if (CollectionUtil.isEmpty(m_pointList)) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先勾绘");
                    return;
                }
                if (m_pointList.size() < 2) {
                    ToastUtil.showMsgInCenterShort(mContext, "分割线至少需要两个点");
                    return;
                }
                saveGwMultiLine(UUID.randomUUID().toString());
            }
        });

        iv_switch_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                // Switching mode clears everything, the original outline included, because
                // clearAll also empties the polygon source.
                clearAll();
                if (splitType == SPLIT_LINE) {
                    splitType = SPLIT_POLYGON;
                    iv_switch_type.setImageResource(R.mipmap.spilt_switch_line);
                } else {
                    splitType = SPLIT_LINE;
                    iv_switch_type.setImageResource(R.mipmap.spilt_switch_polygon);
                }
            }
        });
    }

    /**
     * Builds the shared styles once. normalPointStyle is for ordinary vertices, lastPointStyle for
     * the newest vertex of the in-progress line, and a 30-sized bitmap style marks the selected
     * vertex. Segment and preview-polygon styles are built here too; getDistText builds its own
     * label style.
     */
    private void initGeometryStyle() {
        PointStyleBuilder pointStyleBuilder = new PointStyleBuilder();
        pointStyleBuilder.setColor(new Color(0xffbd2828));
        pointStyleBuilder.setSize(10);
        normalPointStyle = pointStyleBuilder.buildStyle();

        PointStyleBuilder selectPointStyleBuilder = new PointStyleBuilder();
        selectPointStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.point_selected));
        selectPointStyleBuilder.setSize(30);
        selectPointStyle = selectPointStyleBuilder.buildStyle();

        PointStyleBuilder pointStyleBuilderLast = new PointStyleBuilder();
        pointStyleBuilderLast.setColor(new Color(0xff1afa29));
        pointStyleBuilderLast.setSize(10);
        lastPointStyle = pointStyleBuilderLast.buildStyle();

        LineStyleBuilder lineStyleBuilder = new LineStyleBuilder();
        lineStyleBuilder.setWidth(2);
        lineStyleBuilder.setColor(new Color(0xff0000ff));
        lineStyle = lineStyleBuilder.buildStyle();

        PolygonStyleBuilder polygonStyleBuilder = new PolygonStyleBuilder();
        polygonStyleBuilder.setColor(new Color(0x660066cc));
        polygonStyle = polygonStyleBuilder.buildStyle();

        TextStyleBuilder textStyleBuilder = new TextStyleBuilder();
        textStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 6));
        textStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.1f));
        textStyleBuilder.setStrokeColor(new Color(0xffff0000));
        textStyleBuilder.setColor(new Color(0xffff0000));
        textStyleBuilder.setHideIfOverlapped(false);
        textStyle = textStyleBuilder.buildStyle();
    }

    /**
     * Creates the polygon, line and point data sources with KD-tree indexes and adds their layers
     * in the order polygon, line, point. It then creates the empty lists, the click overlay and
     * the listeners. When addLayout calls it again after destroyLayout, it replaces all of these.
     */
    private void initLayer() {
        m_vdsPolygon = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_layerPolygon = new VectorLayer(m_vdsPolygon);
        ((MainActivity) (mContext)).getMapView().getLayers().add(m_layerPolygon);

        m_vdsPoint = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_vdsLine = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_layerPoint = new VectorLayer(m_vdsPoint);
        m_layerLine = new VectorLayer(m_vdsLine);
        ((MainActivity) (mContext)).getMapView().getLayers().add(m_layerLine);
        ((MainActivity) (mContext)).getMapView().getLayers().add(m_layerPoint);

        m_posList = new ArrayList<MapPos>();
        m_pointList = new ArrayList<Point>();
        m_lineList = new ArrayList<Line>();
        m_dist_textList = new ArrayList<>();

        mNewPolygonOverlay = new NewPolygonOverlay();
        mNewPolygonOverlay.setClickable(true);
        // Taps reach clickMap only outside adjust mode.
        mNewPolygonOverlay.setOnClickedListener(new NewPolygonOverlay.OnClickedListener() {

            @Override
            public void onClick(MapPos mapPos) {
                if (isAdjustPosEnable) return;
                clickMap(mapPos);
            }
        });

        ((MainActivity) (mContext)).getMapView().setMapEventListener(new MapEventListener() {
            @Override
            public void onMapClicked(MapClickInfo mapClickInfo) {
                // Once destroyLayout has set the overlay to null, clicks go straight to the
                // default handling. Otherwise a single tap is converted to 84 coordinates and
                // offered to the overlay, and only a click it does not consume continues.
                if (mNewPolygonOverlay == null) {
                    super.onMapClicked(mapClickInfo);
                    return;
                }
                if (mapClickInfo.getClickType() == ClickType.CLICK_TYPE_SINGLE) {
                    MapPos mapPos = PubDef.getPos84FromPosOnMap(m_proj, mapClickInfo.getClickPos());
                    if (mNewPolygonOverlay.onTap(mapPos)) {
                        return;
                    }
                }
                super.onMapClicked(mapClickInfo);
            }
        });

        // In adjust mode the clicked element's centre is converted to 84 and matched by string
        // form, first against the in-progress positions and then against each stored line. The
        // first match becomes the selection and takes selectPointStyle. Outside adjust mode the
        // click goes straight to the default handler.
        m_layerPoint.setVectorElementEventListener(new VectorElementEventListener() {
            @Override
            public boolean onVectorElementClicked(VectorElementClickInfo vectorElementClickInfo) {
                if (!isAdjustPosEnable) {
                    return super.onVectorElementClicked(vectorElementClickInfo);
                }
                com.garralin.mobile.geometry.Geometry geometry = vectorElementClickInfo.getVectorElement().getGeometry();
                MapPos centerPos = geometry.getCenterPos();
                MapPos pos = PubDef.getPos84FromPosOnMap(m_proj, centerPos);
                resetSelPointStyle();
                POINTIN = DEFAULT;
                // The loop runs over m_pointList but indexes m_posList, so it relies on the two
                // lists having the same length.
                for (int i = 0; i < m_pointList.size(); i++) {
                    if (pos.toString().equals(m_posList.get(i).toString())) {
                        POINTIN = POINT_IN_POINTLIST;
                        selectIndex = i;
                        selectMapPos = m_posList.get(selectIndex);
                        selectPoint = m_pointList.get(selectIndex);
                        selectPoint.setStyle(selectPointStyle);
                        break;
                    }
                }

                if (POINTIN == POINT_IN_POINTLIST && null != selectPoint) {
                    return super.onVectorElementClicked(vectorElementClickInfo);
                }

                // This is reached only when the in-progress line had no match. The key of the
                // matched line is kept in lineKey for movePoint and resetSelPointStyle.
                if (null != gwMultiLineMap && gwMultiLineMap.size() != 0) {
                    boolean is_over = false;
                    for (String key : gwMultiLineMap.keySet()) {
                        GWMultiLine gwMultiLine = gwMultiLineMap.get(key);
                        List<MapPos> posList = gwMultiLine.getPosList();
                        for (int i = 0; i < posList.size(); i++) {
                            if (pos.toString().equals(posList.get(i).toString())) {
                                POINTIN = POINT_IN_LINES;
                                lineKey = key;
                                selectIndex = i;
                                selectMapPos = posList.get(selectIndex);
                                selectPoint = gwMultiLine.getPointList().get(selectIndex);
                                selectPoint.setStyle(selectPointStyle);
                                is_over = true;
                                break;
                            }
                        }
                        if (is_over)
                            break;
                    }
                }
                return super.onVectorElementClicked(vectorElementClickInfo);
            }
        });
    }

    /**
     * Marks the row of the current base map as selected; an unmatched map type leaves every row
     * unselected. Each row then switches the map and dismisses the popup. Choosing a different map
     * first clears the drawing and the original outline through clearAll, while tapping the row
     * that is already selected only shows that map again.
     */
    private void initLayerSwitch(final PopupWindow popupWindow, View layoutV) {
        final RelativeLayout rl_vecmap = (RelativeLayout) layoutV.findViewById(R.id.layerSwitch_vector);
        final RelativeLayout rl_imgmap = (RelativeLayout) layoutV.findViewById(R.id.layerSwitch_image);
        final RelativeLayout rl_offline_imgmap = (RelativeLayout) layoutV.findViewById(R.id.layerSwitch_offline_image);
        final RelativeLayout rl_google = (RelativeLayout) layoutV.findViewById(R.id.layerSwitch_google);
        final RelativeLayout rl_google_street = (RelativeLayout) layoutV.findViewById(R.id.layerSwitch_google_street);
        ImageView iv_showwp_switch = (ImageView) layoutV.findViewById(R.id.user_showwp_switch);


        if (((MainActivity) (mContext)).getCurMapType() == 2) {
            rl_vecmap.setSelected(true);
            rl_imgmap.setSelected(false);
            rl_offline_imgmap.setSelected(false);
            rl_google.setSelected(false);
            rl_google_street.setSelected(false);
        } else if (((MainActivity) (mContext)).getCurMapType() == 1) {
            rl_vecmap.setSelected(false);
            rl_imgmap.setSelected(true);
            rl_offline_imgmap.setSelected(false);
            rl_google.setSelected(false);
            rl_google_street.setSelected(false);
        } else if (((MainActivity) (mContext)).getCurMapType() == 4) {
            rl_vecmap.setSelected(false);
            rl_imgmap.setSelected(false);
            rl_offline_imgmap.setSelected(true);
            rl_google.setSelected(false);
            rl_google_street.setSelected(false);
        } else if (((MainActivity) (mContext)).getCurMapType() == 6) {
            rl_vecmap.setSelected(false);
            rl_imgmap.setSelected(false);
            rl_offline_imgmap.setSelected(false);
            rl_google.setSelected(true);
            rl_google_street.setSelected(false);
        } else if (((MainActivity) (mContext)).getCurMapType() == 7) {
            rl_vecmap.setSelected(false);
            rl_imgmap.setSelected(false);
            rl_offline_imgmap.setSelected(false);
            rl_google.setSelected(false);
            rl_google_street.setSelected(true);
        }

        rl_vecmap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!rl_vecmap.isSelected()) {
                    clearAll();
                }
                rl_vecmap.setSelected(true);
                rl_imgmap.setSelected(false);
                rl_offline_imgmap.setSelected(false);
                rl_google.setSelected(false);
                rl_google_street.setSelected(false);
                ((MainActivity) (mContext)).showOnlineMapVec();
                popupWindow.dismiss();
            }
        });

        rl_imgmap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!rl_imgmap.isSelected()) {
                    clearAll();
                }
                rl_vecmap.setSelected(false);
                rl_imgmap.setSelected(true);
                rl_offline_imgmap.setSelected(false);
                rl_google.setSelected(false);
                rl_google_street.setSelected(false);
                ((MainActivity) (mContext)).showOnlineMapImg();
                popupWindow.dismiss();
            }
        });

        rl_offline_imgmap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!rl_offline_imgmap.isSelected()) {
                    clearAll();
                }
                rl_vecmap.setSelected(false);
                rl_imgmap.setSelected(false);
                rl_offline_imgmap.setSelected(true);
                rl_google.setSelected(false);
                rl_google_street.setSelected(false);
                ((MainActivity) (mContext)).showTdtOfflineMapImg();
                popupWindow.dismiss();
            }
        });

        rl_google.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!rl_google.isSelected()) {
                    clearAll();
                }
                rl_vecmap.setSelected(false);
                rl_imgmap.setSelected(false);
                rl_offline_imgmap.setSelected(false);
                rl_google.setSelected(true);
                rl_google_street.setSelected(false);
                ((MainActivity) (mContext)).showGoogleMapImg();
                popupWindow.dismiss();
            }
        });

        rl_google_street.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!rl_google_street.isSelected()) {
                    clearAll();
                }
                rl_vecmap.setSelected(false);
                rl_imgmap.setSelected(false);
                rl_offline_imgmap.setSelected(false);
                rl_google.setSelected(false);
                rl_google_street.setSelected(true);
                ((MainActivity) (mContext)).showGoogleMapStreet();
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Inflates the layout without a parent and looks up the views. addLayout later attaches it to
     * mUiContainer at full size.
     */
    private void initUI() {
        mRootLayout = (ViewGroup) mInflater.inflate(R.layout.geometry_split_layout, null);

        backView = mRootLayout.findViewById(R.id.geometry_split_back);
        iv_layer = mRootLayout.findViewById(R.id.geometry_split_iv_layer);
        iv_adjust = mRootLayout.findViewById(R.id.iv_adjust_point);
        ly_view_move = mRootLayout.findViewById(R.id.ly_view_move);
        iv_move_close = mRootLayout.findViewById(R.id.iv_move_close);
        iv_move_top = mRootLayout.findViewById(R.id.iv_move_top);
        iv_move_bottom = mRootLayout.findViewById(R.id.iv_move_bottom);
        iv_move_left = mRootLayout.findViewById(R.id.iv_move_left);
        iv_move_right = mRootLayout.findViewById(R.id.iv_move_right);

        operateView = mRootLayout.findViewById(R.id.geometry_split_operate);

        iv_switch_type = mRootLayout.findViewById(R.id.geometry_split_iv_switch_type);
        iv_drawline = mRootLayout.findViewById(R.id.geometry_split_iv_multiline);
        iv_revoke = mRootLayout.findViewById(R.id.geometry_split_iv_revoke);
        iv_clear = mRootLayout.findViewById(R.id.geometry_split_iv_clear);
        btn_cut = mRootLayout.findViewById(R.id.geometry_split_finish);
    }

    /**
     * Returns true as soon as any polygon of polygonT and any part of lineGeo pass the
     * single-polygon check below. It returns false when none pass or when the types match neither
     * branch.
     */
    private boolean lineCrossPolygonLegal(Geometry polygonT, Geometry lineGeo) {
        if ((polygonT instanceof com.vividsolutions.jts.geom.Polygon)) {
            if (lineGeo instanceof LineString) {
                boolean flag = lineCrossPolygonLegal((com.vividsolutions.jts.geom.Polygon) polygonT, (LineString) lineGeo);
                if (flag) {
                    return true;
                }
            } else if (lineGeo instanceof MultiLineString) {
                for (int i = 0; i < lineGeo.getNumGeometries(); i++) {
                    if ((lineGeo.getGeometryN(i) instanceof LineString)) {
                        boolean flag = lineCrossPolygonLegal((com.vividsolutions.jts.geom.Polygon) polygonT, (LineString) lineGeo.getGeometryN(i));
                        if (flag) {
                            return true;
                        }
                    }
                }
            }
        } else if ((polygonT instanceof MultiPolygon)) {
            for (int i = 0; i < polygonT.getNumGeometries(); i++) {
                Geometry polygonItemT = polygonT.getGeometryN(i);
                if ((polygonItemT instanceof com.vividsolutions.jts.geom.Polygon)) {
                    if (lineGeo instanceof LineString) {
                        boolean flag = lineCrossPolygonLegal(polygonItemT, (LineString) lineGeo);
                        if (flag) {
                            return true;
                        }
                    } else if (lineGeo instanceof MultiLineString) {
                        for (int j = 0; j < lineGeo.getNumGeometries(); j++) {
                            if ((lineGeo.getGeometryN(i) instanceof LineString)) {
                                boolean flag = lineCrossPolygonLegal(polygonItemT, (LineString) lineGeo.getGeometryN(j));
                                if (flag) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Decides, from the line's endpoints, whether a line meets one polygon acceptably. Without
     * holes the line fails when either endpoint lies strictly inside. With holes it passes when
     * neither endpoint is inside, or when a hole ring holds both endpoints, or holds one while the
     * other is outside. Intersections of any other type give true, and so do endpoints lying on
     * the boundary.
     */
    private boolean lineCrossPolygonLegal(com.vividsolutions.jts.geom.Polygon polygonT, LineString lineGeo) {
        Geometry intersection = lineGeo.intersection(polygonT);
        if (intersection instanceof LineString) {
            LineString lineIntersec = (LineString) intersection;
            com.vividsolutions.jts.geom.Point startPoint2 = lineIntersec.getStartPoint();
            com.vividsolutions.jts.geom.Point endPoint2 = lineIntersec.getEndPoint();
            if (startPoint2 == null || endPoint2 == null) {
                return false;
            }
            // cutGeometry builds polygonT from a single interior ring with no holes, so there only
            // the no-hole branch runs, and the line is legal exactly when neither endpoint lies
            // inside that hole. Example: a line that starts inside a hole and ends outside the
            // outer polygon is illegal here, and since it also crosses the hole it fails the cut.
            if (polygonT.getNumInteriorRing() != 0) {
                boolean flag = false;
                if (!((polygonT.contains(lineGeo.getStartPoint())) || (polygonT.contains(lineGeo.getEndPoint())))) {
                    flag = true;
                }

                // The endpoint test may already have set flag, and the ring tests can only set it,
                // never clear it. A ring is a line, so in JTS a ring contains a point only when
                // the point lies on the ring itself.
                for (int i = 0; i < polygonT.getNumInteriorRing(); i++) {
                    if ((polygonT.getInteriorRingN(i).contains(lineGeo.getStartPoint()) && polygonT
                            .getInteriorRingN(i).contains(lineGeo.getEndPoint()))
                            || (polygonT.getInteriorRingN(i).contains(lineGeo.getStartPoint()) && !polygonT
                            .contains(lineGeo.getEndPoint()))
                            || (polygonT.getInteriorRingN(i).contains(lineGeo.getEndPoint()) && !polygonT
                            .contains(lineGeo.getStartPoint()))
                    )
                        flag = true;
                }
                if (flag) {
                    return true;
                } else {
                    return false;
                }
            } else if (((polygonT.contains(lineGeo.getStartPoint())) || (polygonT
                    .contains(lineGeo.getEndPoint())))) {
                return false;
            }

        } else if (intersection instanceof MultiLineString) {
            // Every piece must have endpoints; a single empty piece makes the line illegal at
            // once.
            for (int i = 0; i < intersection.getNumGeometries(); i++) {
                com.vividsolutions.jts.geom.Point startPoint2 = ((LineString) intersection.getGeometryN(i)).getStartPoint();
                com.vividsolutions.jts.geom.Point endPoint2 = ((LineString) intersection.getGeometryN(i)).getEndPoint();
                if (startPoint2 == null || endPoint2 == null) {
                    return false;
                }
            }
            if (polygonT.getNumInteriorRing() == 0) {
                if ((polygonT.contains(lineGeo.getStartPoint())) || (polygonT.contains(lineGeo.getEndPoint()))) {
                    return false;
                }
            } else {
                // With holes, a line whose two endpoints both lie outside the polygon passes at
                // once; otherwise the ring tests decide, as in the single-piece branch.
                if (!((polygonT.contains(lineGeo.getStartPoint())) || (polygonT.contains(lineGeo.getEndPoint())))) {
                    return true;
                }
                for (int i = 0; i < polygonT.getNumInteriorRing(); i++) {
                    if ((polygonT.getInteriorRingN(i).contains(lineGeo.getStartPoint()) && polygonT
                            .getInteriorRingN(i).contains(lineGeo.getEndPoint()))
                            || (polygonT.getInteriorRingN(i).contains(lineGeo.getStartPoint()) && !polygonT
                            .contains(lineGeo.getEndPoint()))
                            || (polygonT.getInteriorRingN(i).contains(lineGeo.getEndPoint()) && !polygonT
                            .contains(lineGeo.getStartPoint()))
                    )
                        return true;
                }
            }
        }
        return true;
    }

    /**
     * 上下左右推动
     */
    private void movePoint(MoveDirection moveDirection) {

        // Shifts the selected vertex by MOVE_LENGTH metres, converted to 84 degrees, writes it
        // into the list it came from and then redraws everything. Example: at latitude 30° a RIGHT
        // step adds about 1.037e-5° of longitude and a TOP step adds about 8.98e-6° of latitude.
        // The height is kept.
        if (selectIndex == -1 || null == selectMapPos || selectPoint == null) {
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showMsgInCenterLong(mContext, "选中勾绘点进行调整");
                }
            });
            return;
        }

        double lng1 = selectMapPos.getX();
        double lat2 = selectMapPos.getY();
        double height = selectMapPos.getZ();
        switch (moveDirection) {
            case TOP:
                lat2 += getMoveLat(MOVE_LENGTH);
                break;
            case BOTTOM:
                lat2 -= getMoveLat(MOVE_LENGTH);
                break;
            case LEFT:
                // Longitude steps use the latitude before the move, so the east-west step grows as
                // 1/cos of that latitude.
                lng1 -= getMoveLng(selectMapPos.getY(), MOVE_LENGTH);
                break;
            case RIGHT:
                lng1 += getMoveLng(selectMapPos.getY(), MOVE_LENGTH);
                break;
        }

        //当前绘制的点
        List<MapPos> posList = null;
        // POINTIN decides which list receives the new position; with DEFAULT no list is written
        // and only the redraw below runs.
        if (POINTIN == POINT_IN_POINTLIST) {
            posList = m_posList;
        } else if (POINTIN == POINT_IN_LINES
                && null != gwMultiLineMap
                && !TextUtils.isEmpty(lineKey)) {
            GWMultiLine gwMultiLine = gwMultiLineMap.get(lineKey);
            if (null != gwMultiLine) {
                posList = gwMultiLine.getPosList();
                gwMultiLine.getSubLineList();
                gwMultiLine.getDistTextList();
            }
        }
        MapPos newMapPos = new MapPos(lng1, lat2, height);
        selectMapPos = newMapPos;
        selectPoint.setPos(newMapPos);
        if (CollectionUtil.isNotEmpty(posList)) {
            // In polygon mode a position outside the original polygon is refused with a toast, and
            // the list update and redraw are skipped.
            if (splitType == SPLIT_POLYGON && null != mPolygon) {
                Coordinate coordinate = new Coordinate(newMapPos.getX(), newMapPos.getY());
                GeometryFactory factory = new GeometryFactory();
                com.vividsolutions.jts.geom.Point point = factory.createPoint(coordinate);
                if (!mPolygon.contains(point)) {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showMsg(mContext, "请在图斑里面绘制面");
                        }
                    });
                    return;
                }
            }
            // An index past the end of the list leaves the list untouched.
            if (selectIndex < posList.size()) {
                posList.set(selectIndex, newMapPos);
            }
        }

        // Copy first, because clearLineNotAdjust empties m_posList and gwMultiLineMap. Replaying
        // the positions through clickMap redraws the points, segments and preview polygon and
        // reruns its checks: each stored line is replayed and stored again under its key, then
        // the in-progress line. clearLineNotAdjust is used instead of clearLine so that
        // selectIndex and selectMapPos survive; the selection then takes the redrawn point.
        Map<String, GWMultiLine> storedLines = new Hashtable<>();
        if (null != gwMultiLineMap) {
            storedLines.putAll(gwMultiLineMap);
        }
        List<MapPos> tempPosList = new ArrayList<>();
        if (CollectionUtil.isNotEmpty(m_posList)) {
            tempPosList.addAll(m_posList);
        }
        clearLineNotAdjust();
        for (String key : storedLines.keySet()) {
            for (MapPos mapPos : storedLines.get(key).getPosList()) {
                clickMap(mapPos);
            }
            saveGwMultiLine(key);
        }
        for (MapPos mapPos : tempPosList) {
            clickMap(mapPos);
        }
        // After the replay, the selection is found again by index in the rebuilt list, because the
        // old Point objects were cleared. For a stored line the lookup by lineKey works because
        // saveGwMultiLine stored the replayed line under its old key.
        List<Point> pointList = POINTIN == POINT_IN_LINES ? gwMultiLineMap.get(lineKey).getPointList() : m_pointList;
        if (selectIndex < pointList.size()) {
            selectPoint = pointList.get(selectIndex);
            selectPoint.setStyle(selectPointStyle);
        }
    }

    /**
     * Touch handler for one arrow. ACTION_DOWN moves once and highlights the button. Each
     * ACTION_MOVE moves again once the press has lasted more than 500 ms since the down time. UP
     * or CANCEL removes the highlight. Example: with the finger down at 1000 ms and move events at
     * 1300 and 1600 ms, only the one at 1600 moves the vertex. Returning true keeps the later
     * events of the gesture coming to this view.
     */
    private boolean movePoint(MotionEvent event, MoveDirection moveDirection, ImageView moveImageview) {
        long startTime = event.getDownTime();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                movePoint(moveDirection);
                event.getEventTime();
                if (!moveImageview.isSelected()) {
                    moveImageview.setSelected(true);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (event.getEventTime() - startTime > 500) {
                    movePoint(moveDirection);
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                moveImageview.setSelected(false);
                break;
            }
            default: {
                break;
            }
        }
        return true;
    }

    /**
     * Puts the previously selected vertex back to its usual look: lastPointStyle if it is the last
     * vertex of its list, normalPointStyle otherwise. It reads POINTIN and lineKey, so callers run
     * it before they change either.
     */
    private void resetSelPointStyle() {
        //上一次选中的点恢复原样式
        if (POINTIN == POINT_IN_POINTLIST) {//当前在m_pointList中修改
            if (selectIndex != -1 && null != selectPoint) {
                if (m_pointList.size() > 0 && selectIndex == m_pointList.size() - 1) {
                    selectPoint.setStyle(lastPointStyle);
                } else {
                    selectPoint.setStyle(normalPointStyle);
                }
            }
        } else if (POINTIN == POINT_IN_LINES) {//当前在gwMultiLineMap中修改
            if (null != gwMultiLineMap && gwMultiLineMap.size() > 0) {
                GWMultiLine gwMultiLine = gwMultiLineMap.get(lineKey);
                if (selectIndex != -1 && null != selectPoint) {
                    if (gwMultiLine.getPointList().size() > 0
                            && selectIndex == gwMultiLine.getPointList().size() - 1) {
                        selectPoint.setStyle(lastPointStyle);
                    } else {
                        selectPoint.setStyle(normalPointStyle);
                    }
                }
            }
        }
    }

    /**
     * Undoes the newest vertex of the in-progress line. It removes that vertex's position and
     * point, its segment and, when labels are shown, its label, from both the lists and the data
     * sources. It then gives the new last vertex lastPointStyle and rebuilds the polygon-mode
     * preview. Each list is checked separately, so on an empty line nothing happens. Stored lines
     * are not touched.
     */
    private void revoke() {
        if (m_posList != null && m_posList.size() > 0)
            m_posList.remove(m_posList.size() - 1);
        if (m_pointList != null && m_pointList.size() > 0) {
            m_vdsPoint.remove(m_pointList.get(m_pointList.size() - 1));
            m_pointList.remove(m_pointList.size() - 1);
            changeNormalPointToLast();
        }
        if (m_lineList != null && m_lineList.size() > 0) {
            m_vdsLine.remove(m_lineList.get(m_lineList.size() - 1));
            m_lineList.remove(m_lineList.size() - 1);
        }
        if (showDist && m_dist_textList != null && m_dist_textList.size() > 0) {
            m_vdsLine.remove(m_dist_textList.get(m_dist_textList.size() - 1));
            m_dist_textList.remove(m_dist_textList.size() - 1);
        }

        if (splitType == SPLIT_POLYGON) {
            if (null != m_drawPolygon) {
                m_vdsPolygon.remove(m_drawPolygon);
            }
            if (m_posList != null && m_posList.size() >= 3) {
                Polygon polygon = MapUtil.getPolygon(m_proj, m_posList, polygonStyle);
                m_drawPolygon = polygon;
                if (null != polygon) {
                    m_vdsPolygon.add(polygon);
                }
            }
        }
    }

    private void saveGwMultiLine(String key) {
        // The in-progress line is copied into a new GWMultiLine under the given key. The data
        // sources are not cleared, so its points and segments stay on the map. Only the
        // in-progress lists are emptied, so the next tap starts a new line.
        List<MapPos> posList = new ArrayList<>();
        posList.addAll(m_posList);
        List<Point> pointList = new ArrayList<>();
        pointList.addAll(m_pointList);
        List<Line> lineList = new ArrayList<>();
        lineList.addAll(m_lineList);
        List<Text> textList = new ArrayList<>();
        textList.addAll(m_dist_textList);
        // GWMultiLine also keeps the Point list, which the vertex-click handler indexes to find a
        // stored vertex's element.
        GWMultiLine gwMultiLine = new GWMultiLine(key, posList, pointList, lineList, textList, null);
        if (null == gwMultiLineMap) {
            gwMultiLineMap = new Hashtable<>();
        }
        // put replaces any line already stored under the same key; movePoint relies on this when
        // it saves a replayed line under its old key.
        gwMultiLineMap.put(key, gwMultiLine);

        m_posList.clear();
        m_pointList.clear();
        m_lineList.clear();
        m_dist_textList.clear();
    }

    /**
     * 显示原面
     */
    private void showOriginPolygonLayer(String wkt) {
        // Draws the polygon to split and zooms to it. When MapUtil cannot build polygons, the
        // manager closes. The WKT is still read into mPolygon afterwards, and if that read fails
        // only a stack trace is printed.
        if (TextUtils.isEmpty(wkt)) {
            return;
        }
        List<Polygon> polygonList = MapUtil.getPolygonFromWkt(wkt, 0xffff0000, 0xff7cfc00);
        if (null == polygonList) {
            ToastUtil.showMsg(mContext, "解析边界失败，或边界不是简单多边形");
            backBtnClick();
        } else {
            for (Polygon polygon : polygonList) {
                m_vdsPolygon.add(polygon);
            }
            //缩放到图斑范围
            ArrayList<GeoPoint> geoPoints = MapUtil.getGeoPointList(wkt);
            zoomToBound(geoPoints);
        }
        WKTReader wktReader = new WKTReader();
        try {
            mPolygon = wktReader.read(wkt);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the base-map chooser below the layer button, shifted 136 dp to the left. The popup is
     * focusable and outside-touchable and has a background drawable, so a touch outside it closes
     * it. The interceptor returns false, so touches reach the popup normally.
     */
    private void showPopLayer(View parent) {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.layersswitch_layout, null);
        PopupWindow popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        initLayerSwitch(popupWindow, contentView);

        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);

        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;// 这里如果返回true的话，touch事件将被拦截
            }
        });

        popupWindow.setAnimationStyle(R.style.AnimationAlpha);
        popupWindow.showAsDropDown(parent, DensityUtil.dip2px(mContext, -136), 0);
    }

    private void showSoftInputFromWindow(final EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }

    /**
     * Fits the map to the bounds of the given points within a screen rectangle that spans the full
     * width and runs from the status bar down to 90 dp above the bottom of the screen.
     */
    private void zoomToBound(ArrayList<GeoPoint> bound) {
        MapBounds mapBounds = MapUtil.getMapBounds(m_proj, bound);
        int left = 0;
        int right = DensityUtil.getScreenWidth(mContext);
        int top = DensityUtil.getStatusBarHeight(mContext);
        int bottom = DensityUtil.getScreenHeight(mContext) - DensityUtil.dip2px(mContext, 90);
        ScreenPos leftBottomPos = new ScreenPos(left, top);
        ScreenPos rightTopPos = new ScreenPos(right, bottom);
        ScreenBounds screenBounds = new ScreenBounds(leftBottomPos, rightTopPos);
        mMapView.moveToFitBounds(mapBounds, screenBounds, false, 0.5f);
    }

    private void zoomToBound(List<MapPos> mapPosList) {
        ArrayList<GeoPoint> geoPoints = new ArrayList<>();
        for (int i = 0; i < mapPosList.size(); i++) {
            GeoPoint geoPoint = PubDef.MapPos84ToGeoPoint(mapPosList.get(i));
            geoPoints.add(geoPoint);
        }
        zoomToBound(geoPoints);
    }

    /**
     * The context must be the MainActivity, because it is cast here to reach the map view and
     * projection, which are cached. Views, styles and layers are not built until addLayout.
     */
    public GeometrySplitMgr(Context context, ViewGroup uiContainer, UIManager mgr) {
        super(context, uiContainer, mgr);
        mMapView = ((MainActivity) (context)).getMapView();
        m_proj = ((MainActivity) (context)).getProjection();
    }

    @Override
    protected void addLayout() {
        // Builds everything only when mRootLayout is null, which is the case on the first show and
        // on every show after destroyLayout. The order matters because initClick needs the views
        // from initUI. A view that is already attached is only made visible again.
        if (!ViewUtil.checkViewAdded(mUiContainer, mRootLayout)) {
            if (null == mRootLayout) {
                initUI();
                initClick();
                initGeometryStyle();
                initLayer();
            }
            ViewGroup.LayoutParams lyParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(mRootLayout, lyParams);
        } else {
            mRootLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void backBtnClick() {
        // Tears down the drawing first, then resets the activity's map controls and map state
        // before the base class handles navigation.
        destroyLayout();
        ((MainActivity) (mContext)).showMap(false, false, false, false, false, false, false, false, false, false);
        ((MainActivity) (mContext)).getMapMgr().setStateShow(6);
        super.backBtnClick();
    }

    @Override
    public void destroyLayout() {
        // Detaching the overlay stops further taps from reaching clickMap. disableAdjustPos still
        // works on the detached views, and cleanLines then removes the layers and lists, so the
        // next addLayout rebuilds from scratch.
        if (null != mRootLayout) {
            mUiContainer.removeView(mRootLayout);
            mRootLayout = null;
        }
        if (null != mNewPolygonOverlay) {
            mNewPolygonOverlay.setClickable(false);
            mNewPolygonOverlay = null;
        }

        disableAdjustPos();
        cleanLines();
        splitType = SPLIT_LINE;
    }

    @Override
    public void hiddenLayout() {
        // Hides the view, removes the three layers and drops all drawn data through cleanLines,
        // which also sets the layers to null. The map focus and zoom are saved for
        // showLayoutFromStack.
        if (null != mRootLayout) {
            mRootLayout.setVisibility(View.GONE);
        }
        iv_adjust.setSelected(false);
        selectIndex = -1;
        selectPoint = null;
        selectMapPos = null;

        if (null != m_layerPoint) {
            ((MainActivity) (mContext)).getMapView().getLayers().remove(m_layerPoint);
        }

        if (null != m_layerLine) {
            ((MainActivity) (mContext)).getMapView().getLayers().remove(m_layerLine);
        }

        if (null != m_layerPolygon) {
            ((MainActivity) (mContext)).getMapView().getLayers().remove(m_layerPolygon);
        }

        //清除绘制点
        cleanLines();
        mCenterPos = ((MainActivity) (mContext)).getMapView().getFocusPos();
        mZoomLevel = ((MainActivity) (mContext)).getMapView().getZoom();
    }

    @Override
    protected boolean isVisible() {
        return null != mRootLayout && mRootLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * 传入面wkt
     */
    public void setData(String polygonWkt, OnSplitFinishListener onSplitFinishListener) {
        // Must run after addLayout, because it uses iv_adjust. It resets the selection and the
        // mode. With empty WKT it closes after a toast; otherwise it draws the polygon and zooms
        // to it. The listener receives the piece WKTs only when a cut succeeds.
        mPolygonWkt = polygonWkt;
        this.onSplitFinishListener = onSplitFinishListener;
        iv_adjust.setVisibility(View.VISIBLE);
        iv_adjust.setSelected(false);
        selectIndex = -1;
        selectPoint = null;
        selectMapPos = null;
        splitType = SPLIT_LINE;
        if (TextUtils.isEmpty(mPolygonWkt)) {
            ToastUtil.showMsg(mContext, "边界为空，无法分割！");
            backBtnClick();
        } else {
            showOriginPolygonLayer(mPolygonWkt);
        }
    }

    public void setOnSplitFinishListener(OnSplitFinishListener onSplitFinishListener) {
        this.onSplitFinishListener = onSplitFinishListener;
    }

    /**
     * showDist is read when each segment is drawn and when revoke runs, so changing it during
     * drawing affects only later segments.
     */
    public void setShowDist(boolean showDist) {
        this.showDist = showDist;
    }

    @Override
    public void showLayout() {
        // addLayout runs after super.showLayout, so the views exist before setData or any click
        // uses them.
        super.showLayout();

        addLayout();

        ((MainActivity) (mContext)).showMap(false, false, false, false, false, false, true, false, false, false);
        ((MainActivity) (mContext)).hideLocAreaBtn();
        ((MainActivity) (mContext)).hideSobotBtn();

        ((MainActivity) (mContext)).getMapView().getOptions().setScaleBarPadding(new ScreenPos(
                DensityUtil.dip2px(mContext, 10),
                DensityUtil.dip2px(mContext, 60)));
    }

    /**
     * 传入面wkt
     */
    public void showLayout(String polygonWkt, OnSplitFinishListener onSplitFinishListener) {
        // The order matters: showLayout builds the views and layers that setData then uses.
        showLayout();

        setData(polygonWkt, onSplitFinishListener);
    }

    @Override
    public void showLayoutFromStack() {
        // Restores the manager from the back stack. Layers are added again only when they are not
        // null, and the saved focus and zoom are applied with zero duration when present.
        addLayout();

        ((MainActivity) (mContext)).showMap(false, false, false, false, false, false, true, false, false, false);
        ((MainActivity) (mContext)).hideLocBtn();
        ((MainActivity) (mContext)).hideSobotBtn();

        ((MainActivity) (mContext)).getMapView().getOptions().setScaleBarPadding(new ScreenPos(
                DensityUtil.dip2px(mContext, 10),
                DensityUtil.dip2px(mContext, 60)));

        if (null != m_layerPoint) {
            ((MainActivity) (mContext)).getMapView().getLayers().add(m_layerPoint);
        }

        if (null != m_layerLine) {
            ((MainActivity) (mContext)).getMapView().getLayers().add(m_layerLine);
        }

        if (null != m_layerPolygon) {
            ((MainActivity) (mContext)).getMapView().getLayers().add(m_layerPolygon);
        }

        if(null != mCenterPos) {
            ((MainActivity)(mContext)).getMapView().setFocusPos(mCenterPos, 0);
            ((MainActivity)(mContext)).getMapView().setZoom(mZoomLevel, 0);
        }
    }

    /**
     * Receives the WKT pieces of a successful cut; it is not called when any check fails or the
     * cut gives no pieces.
     */
    public interface OnSplitFinishListener {
        void onSplitFinish(List<String> cutResult);
    }
}
