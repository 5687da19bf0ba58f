/*
 * Lets the user adjust a drawn plot outline on the map, either one vertex at a time or as a whole
 * polygon. When nothing is drawn yet, adjustPoint and adjustWhole first pick a WKT shape from the
 * plot's fields, parse it through WKB into a JTS geometry, convert it from WGS84 to GCJ-02 when
 * needed, and replay each vertex through clickMap. They then mark their toolbar button as selected
 * and install a click listener on the point or polygon layer. That listener records the selection
 * in shared fields (selectPosIndex, selectMapPos, selectPoint, POINTIN, polygonKey, selectPolygon)
 * and raises canPanPoint or canPanWhole. Two helpers swap the style of the last vertex in the
 * in-progress point list.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import androidx.cardview.widget.CardView;
import com.garralin.cloudquery_leader.add.NewPolygonOverlay;
import com.garralin.cloudquery_leader.app.GWMultiPolygon;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.Variant;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.styles.PointStyle;
import com.garralin.mobile.styles.PolygonStyle;
import com.garralin.mobile.ui.VectorElementClickInfo;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.VectorElement;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.io.WKBReader;

import garralin.tdtlibrary.util.GeoPoint;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ConfigZjdCompPlotAreaMgr extends ConfigZjdPlotAreaMgr {
    private NewPolygonOverlay mNewPolygonOverlay = null;
    public VectorLayer m_layerPoint = null;
    public VectorLayer m_layerPolygon = null;
    /**
     * Vertices of the outline still being drawn; m_points holds the marker for each entry at the
     * same index, so both lists must stay the same length.
     */
    private ArrayList<MapPos> m_pointList = null;
    private ArrayList<Point> m_points = null;
    private Polygon m_polygon = null;
    private PointStyle pointStyle;
    private PointStyle lastPointStyle;//最后一个点样式
    private PointStyle selectPointStyle;//选中的点样式
    private PolygonStyle polygonStyle;
    private PolygonStyle selPolygonStyle;
    private int selectPosIndex = -1;//选择的点的游标位置
    private MapPos selectMapPos;//选择的点mappos
    private Point selectPoint;//选择的点
    private Polygon selectPolygon;//选择的面

    /**
     * POINTIN records where the selected vertex lives: DEFAULT when none is selected,
     * POINT_IN_POLYGONS when it belongs to a saved polygon in polygons, and POINT_IN_POINTLIST
     * when it belongs to m_pointList/m_points.
     */
    private static int DEFAULT = 0x71;
    private static int POINT_IN_POLYGONS = 0x6f;
    private static int POINT_IN_POINTLIST = 0x70;
    private int POINTIN = DEFAULT;
    /**
     * Saved polygons keyed by the same id that their points and polygon elements carry in the
     * "key_polygon_id" metadata; polygonKey holds the key of the current selection and is null
     * when the selected vertex comes from m_pointList.
     */
    private Map<String, GWMultiPolygon> polygons;
    private String polygonKey;

    private ConfigTaskTuban configTaskTuban;
    private boolean isShape1;
    /**
     * Raw shape strings for the plot, read here under "f_shape" and "f_shape1"; isShape1 chooses
     * which one is loaded.
     */
    Map<String, String> tuBanKeyValue = new HashMap<String, String>();

    private CardView plotAreaTip;
    private View plotAreaTip2;
    private View moveView;

    private ImageView iv_map_pan;
    private ImageView iv_adjust_point;
    private ImageView iv_adjust_len;
    private ImageView iv_adjust_angle;
    private ImageView iv_adjust_whole;
    private ImageView iv_rotate_whole;
    private ImageView iv_input_coord_group;

    /**
     * Set by the click listeners below: canPanPoint once a vertex is fully selected, canPanWhole
     * once a polygon is clicked; canPanMap is cleared whenever an adjust mode starts.
     */
    private boolean canPanMap = false;
    private boolean canPanPoint = false;
    private boolean canPanWhole = false;

    /**
     * Toggles vertex adjustment: pressing the button again while it is selected leaves the mode;
     * otherwise any other active adjustment is ended first, the stored shape is loaded if nothing
     * is drawn, and vertex selection is enabled.
     */
    private void adjustPoint() {
        if (iv_adjust_point.isSelected()) {
            quitAdjust(false);
            return;
        }
        if (isAdusting())
            quitAdjust(false);
        //没有数据，则进行渲染
        if ((polygons == null || polygons.size() == 0) && m_pointList.size() == 0) {
            // The stored shape is loaded only when there are no saved polygons and no pending
            // vertices, so existing edits are never overwritten.
            String shape = null;
            boolean isGcjShape = false;//f_shape_g的坐标不再转换
            // In GCJ-02 mode the "f_shape_g" task field wins; the loop stops at the first field
            // with that name even if its value is null, and the code then falls back to f_shape1
            // or f_shape, which still need conversion.
            if (mApp.is_gcj02) {
                for (TaskField field : configTaskTuban.getTaskFields()) {
                    if ("f_shape_g".equals(field.f_fieldname)) {
                        if (field.getValue() != null)
                            shape = (String) field.getValue();
                        break;
                    }
                }
                if (!TextUtils.isEmpty(shape))
                    isGcjShape = true;
                else if (isShape1)
                    shape = tuBanKeyValue.get("f_shape1");
                else
                    shape = tuBanKeyValue.get("f_shape");
            } else {
                if (isShape1)
                    shape = tuBanKeyValue.get("f_shape1");
                else
                    shape = tuBanKeyValue.get("f_shape");
            }

            // Covers both a null and an empty string: a toast asks the user to draw the plot
            // first, and the toolbar state is left unchanged.
            if (TextUtils.isEmpty(shape)) {
                ToastUtil.showMsgInCenterLong(mContext, "勾绘地块后可进行调整！");
                return;
            }
            // The WKT text becomes WKB and is then parsed; any parse failure shows the exception
            // text and aborts before adjust mode is entered.
            byte[] indata = GeometryUtil.getWkbFromWkt(shape);
            WKBReader reader = new WKBReader();
            Geometry geometry;
            try {
                geometry = reader.read(indata);
            } catch (Exception e) {
                ToastUtil.showMsgInCenterLong(mContext, "加载多边形失败！" + e.toString());
                return;
            }
            String type = geometry.getGeometryType();
            // Only Polygon and MultiPolygon are replayed; any other geometry type draws nothing,
            // but the method still continues into adjust mode.
            if (type.equalsIgnoreCase("Polygon")) {
                ArrayList<GeoPoint> points = MapUtil.getGeoPointList(geometry);
                ArrayList<GeoPoint> temp = null;
                if (points != null && points.size() > 0) {
                    // Coordinates are converted to GCJ-02 only when the app works in GCJ-02 and
                    // the shape did not come from f_shape_g.
                    if (mApp.is_gcj02 && !isGcjShape) {
                        temp = new ArrayList<GeoPoint>();
                        for (GeoPoint point : points) {
                            GeoPoint tempPoint = GCJ02Util.gps84ToGcj02Geo(point);
                            temp.add(tempPoint);
                        }
                    } else
                        temp = points;
                }
                if (temp != null && temp.size() > 0) {
                    // The last returned point is skipped; for a closed ring it repeats the first
                    // vertex, so a square stored as 5 points gives 4 clickMap calls.
                    for (int i = 0; i < temp.size() - 1; i++) {
                        clickMap(PubDef.GeoPointToMapPos84(temp.get(i)), false);
                    }
                }
            } else if (type.equalsIgnoreCase("MultiPolygon")) {
                // Each part of the MultiPolygon is replayed vertex by vertex and then saved with
                // savePolygon before the next part starts, so every part becomes its own entry
                // instead of one merged outline.
                MultiPolygon polygon = (MultiPolygon) geometry;
                int num = polygon.getNumGeometries();
                for (int i = 0; i < num; i++) {
                    ArrayList<GeoPoint> points = MapUtil.getGeoPointList(polygon.getGeometryN(i));
                    ArrayList<GeoPoint> temp = null;
                    if (points != null && points.size() > 0) {
                        if (mApp.is_gcj02 && !isGcjShape) {
                            temp = new ArrayList<GeoPoint>();
                            for (GeoPoint point : points) {
                                GeoPoint tempPoint = GCJ02Util.gps84ToGcj02Geo(point);
                                temp.add(tempPoint);
                            }
                        } else
                            temp = points;
                    }
                    if (temp != null && temp.size() > 0) {
                        for (int j = 0; j < temp.size() - 1; j++) {
                            clickMap(PubDef.GeoPointToMapPos84(temp.get(j)), false);
                        }
                        savePolygon();
                    }
                }
            }
        }
        //选择调整
        canPanMap = false;
        // The toolbar buttons act as a radio group: only the vertex button stays selected.
        iv_map_pan.setSelected(false);
        iv_adjust_point.setSelected(true);
        iv_adjust_len.setSelected(false);
        iv_adjust_angle.setSelected(false);
        iv_adjust_whole.setSelected(false);
        iv_rotate_whole.setSelected(false);

        // The move control is shown and both hint views and the coordinate input group are hidden
        // while adjusting vertices.
        moveView.setVisibility(View.VISIBLE);
        plotAreaTip.setVisibility(View.GONE);
        plotAreaTip2.setVisibility(View.GONE);
        iv_input_coord_group.setVisibility(View.GONE);

        // Clicking a vertex marker first restores the style of the previous selection, then takes
        // the new selection from the marker's polygon id and point index metadata.
        m_layerPoint.setVectorElementEventListener(new VectorElementEventListener() {
            @Override
            public boolean onVectorElementClicked(VectorElementClickInfo info) {
                VectorElement element = info.getVectorElement();
                if (element instanceof Point) {
                    // A previously selected vertex gets its normal look back: the last vertex of
                    // the list uses lastPointStyle and any other uses pointStyle.
                    if (POINTIN == POINT_IN_POINTLIST) {
                        if (selectPosIndex != -1) {
                            if (m_points.size() > 0 && selectPosIndex == m_points.size() - 1)
                                m_points.get(selectPosIndex).setStyle(lastPointStyle);
                            else
                                m_points.get(selectPosIndex).setStyle(pointStyle);
                        }
                    } else if (POINTIN == POINT_IN_POLYGONS) {
                        if (polygons != null && polygons.size() > 0) {
                            GWMultiPolygon polygon = polygons.get(polygonKey);
                            if (selectPosIndex != -1) {
                                if (polygon.getPoints().size() > 0 && selectPosIndex == polygon.getPoints().size() - 1)
                                    polygon.getPoints().get(selectPosIndex).setStyle(lastPointStyle);
                                else
                                    polygon.getPoints().get(selectPosIndex).setStyle(pointStyle);
                            }
                        }
                    }
                    // The selection kind is cleared before the clicked marker is examined, so it
                    // stays DEFAULT unless one of the two branches below matches.
                    POINTIN = DEFAULT;
                    Point polygonPoint = (Point) element;
                    Variant polygonIdMeta = polygonPoint.getMetaDataElement("key_polygon_id");
                    String findPolyGonId = polygonIdMeta.getString();
                    Variant pointIndexMeta = polygonPoint.getMetaDataElement("key_point_index");
                    long pointIndex = pointIndexMeta.getLong();
                    // A polygon id that exists in polygons selects from that saved polygon;
                    // otherwise the index is used against m_pointList, but only if it is in range,
                    // e.g. index 3 with 3 pending vertices selects nothing.
                    if (!TextUtils.isEmpty(findPolyGonId) && polygons != null && polygons.containsKey(findPolyGonId)) {
                        POINTIN = POINT_IN_POLYGONS;
                        polygonKey = findPolyGonId;
                        selectPosIndex = (int) pointIndex;
                        selectMapPos = (MapPos) polygons.get(polygonKey).getPosList().get(selectPosIndex);
                        selectPoint = (Point) polygons.get(polygonKey).getPoints().get(selectPosIndex);
                        selectPoint.setStyle(selectPointStyle);
                    } else if (pointIndex >= 0 && pointIndex < m_pointList.size()) {
                        POINTIN = POINT_IN_POINTLIST;
                        polygonKey = null;
                        selectPosIndex = (int) pointIndex;
                        selectMapPos = m_pointList.get(selectPosIndex);
                        selectPoint = m_points.get(selectPosIndex);
                        selectPoint.setStyle(selectPointStyle);
                    }
                }
                // Vertex dragging is enabled only when index, position and marker are all set;
                // this listener never clears the flag.
                if (selectPosIndex != -1 && selectMapPos != null && selectPoint != null) {
                    canPanPoint = true;
                }
                // The click is passed to the default handler instead of being consumed here.
                return super.onVectorElementClicked(info);
            }
        });
        // The drawing overlay is made unclickable while vertices are being adjusted.
        mNewPolygonOverlay.setClickable(false);
    }

    /**
     * Toggles whole-polygon adjustment, with the same toggle-off, end-other-mode and load-if-empty
     * steps as adjustPoint, then lets the user pick a polygon to move.
     */
    private void adjustWhole() {
        if (iv_adjust_whole.isSelected()) {
            quitAdjust(false);
            return;
        }
        if (isAdusting())
            quitAdjust(false);
        //没有数据，则进行渲染
        if ((polygons == null || polygons.size() == 0) && m_pointList.size() == 0) {
            String shape = null;
            boolean isGcjShape = false;//f_shape_g的坐标不再转换
            if (mApp.is_gcj02) {
                for (TaskField field : configTaskTuban.getTaskFields()) {
                    if ("f_shape_g".equals(field.f_fieldname)) {
                        if (field.getValue() != null)
                            shape = (String) field.getValue();
                        break;
                    }
                }
                if (!TextUtils.isEmpty(shape))
                    isGcjShape = true;
                else if (isShape1)
                    shape = tuBanKeyValue.get("f_shape1");
                else
                    shape = tuBanKeyValue.get("f_shape");
            } else {
                if (isShape1)
                    shape = tuBanKeyValue.get("f_shape1");
                else
                    shape = tuBanKeyValue.get("f_shape");
            }

            if (TextUtils.isEmpty(shape)) {
                ToastUtil.showMsgInCenterLong(mContext, "勾绘地块后可进行调整！");
                return;
            }
            byte[] indata = GeometryUtil.getWkbFromWkt(shape);
            WKBReader reader = new WKBReader();
            Geometry geometry;
            try {
                geometry = reader.read(indata);
            } catch (Exception e) {
                ToastUtil.showMsgInCenterLong(mContext, "加载多边形失败！" + e.toString());
                return;
            }
            String type = geometry.getGeometryType();
            if (type.equalsIgnoreCase("Polygon")) {
                ArrayList<GeoPoint> points = MapUtil.getGeoPointList(geometry);
                ArrayList<GeoPoint> temp = null;
                if (points != null && points.size() > 0) {
                    if (mApp.is_gcj02 && !isGcjShape) {
                        temp = new ArrayList<GeoPoint>();
                        for (GeoPoint point : points) {
                            GeoPoint tempPoint = GCJ02Util.gps84ToGcj02Geo(point);
                            temp.add(tempPoint);
                        }
                    } else
                        temp = points;
                }
                if (temp != null && temp.size() > 0) {
                    for (int i = 0; i < temp.size() - 1; i++) {
                        clickMap(PubDef.GeoPointToMapPos84(temp.get(i)), false);
                    }
                }
            } else if (type.equalsIgnoreCase("MultiPolygon")) {
                MultiPolygon polygon = (MultiPolygon) geometry;
                int num = polygon.getNumGeometries();
                for (int i = 0; i < num; i++) {
                    ArrayList<GeoPoint> points = MapUtil.getGeoPointList(polygon.getGeometryN(i));
                    ArrayList<GeoPoint> temp = null;
                    if (points != null && points.size() > 0) {
                        if (mApp.is_gcj02 && !isGcjShape) {
                            temp = new ArrayList<GeoPoint>();
                            for (GeoPoint point : points) {
                                GeoPoint tempPoint = GCJ02Util.gps84ToGcj02Geo(point);
                                temp.add(tempPoint);
                            }
                        } else
                            temp = points;
                    }
                    if (temp != null && temp.size() > 0) {
                        for (int j = 0; j < temp.size() - 1; j++) {
                            clickMap(PubDef.GeoPointToMapPos84(temp.get(j)), false);
                        }
                        savePolygon();
                    }
                }
            }
        }
        // After loading, at least one saved polygon or three pending vertices are required; with 2
        // pending vertices the user is told there is no polygon and the mode is not entered.
        if (polygons == null || polygons.size() == 0) {
            if (m_pointList == null || m_pointList.size() == 0) {
                ToastUtil.showMsg(mContext, "请先勾绘");
                return;
            } else if (m_pointList.size() < 3) {
                ToastUtil.showMsg(mContext, "没有面");
                return;
            }
        }
        //整体调整
        canPanMap = false;
        iv_map_pan.setSelected(false);
        iv_adjust_point.setSelected(false);
        iv_adjust_len.setSelected(false);
        iv_adjust_angle.setSelected(false);
        // Only the whole-adjust button stays selected; unlike vertex mode, moveView visibility is
        // not changed here.
        iv_adjust_whole.setSelected(true);
        iv_rotate_whole.setSelected(false);

        plotAreaTip.setVisibility(View.GONE);
        plotAreaTip2.setVisibility(View.GONE);
        iv_input_coord_group.setVisibility(View.GONE);

        // Clicking a polygon element selects it by its "key_polygon_id" metadata and restores
        // polygonStyle on the polygon selected before.
        m_layerPolygon.setVectorElementEventListener(new VectorElementEventListener() {
            @Override
            public boolean onVectorElementClicked(VectorElementClickInfo info) {
                VectorElement element = info.getVectorElement();
                Variant polygonIdMeta = element.getMetaDataElement("key_polygon_id");
                if (polygonIdMeta != null) {
                    String polygonId = polygonIdMeta.getString();
                    if (!TextUtils.isEmpty(polygonId)) {
                        // The in-progress m_polygon is checked before the saved polygons, and it
                        // is assumed to carry "key_polygon_id" metadata itself.
                        if (m_polygon != null && m_polygon.getMetaDataElement("key_polygon_id").getString().equals(polygonId)) {
                            polygonKey = polygonId;
                            if (selectPolygon != null)
                                selectPolygon.setStyle(polygonStyle);
                            selectPolygon = m_polygon;
                            selectPolygon.setStyle(selPolygonStyle);
                        } else if (polygons != null && polygons.get(polygonId) != null) {
                            polygonKey = polygonId;
                            if (selectPolygon != null)
                                selectPolygon.setStyle(polygonStyle);
                            selectPolygon = polygons.get(polygonId).getPolygon();
                            selectPolygon.setStyle(selPolygonStyle);
                        } else
                            selectPolygon = null;
                        canPanWhole = true;
                        // A click with a usable id is consumed, so the default handler never sees
                        // it.
                        return true;
                    }
                }
                // Elements without an id or with an empty one clear the selection and fall through
                // to the default handler.
                selectPolygon = null;
                polygonKey = null;
                return super.onVectorElementClicked(info);
            }
        });
        mNewPolygonOverlay.setClickable(false);
    }

    /**
     * Gives the last pending vertex marker the normal pointStyle; it does nothing when either list
     * is null or empty.
     */
    private void changeLastPointToNormal() {
        if (m_points != null && m_points.size() > 0) {
            if (m_pointList == null || m_pointList.size() <= 0)
                return;
            int lastIndex = m_points.size() - 1;
            m_points.get(lastIndex).setStyle(pointStyle);
        }
    }

    /**
     * Mirror of changeLastPointToNormal: gives the last pending vertex marker lastPointStyle,
     * under the same empty-list guards.
     */
    private void changeNormalPointToLast() {
        if (m_points != null && m_points.size() > 0) {
            if (m_pointList == null || m_pointList.size() <= 0)
                return;
            int lastIndex = m_points.size() - 1;
            m_points.get(lastIndex).setStyle(lastPointStyle);
        }
    }

}
