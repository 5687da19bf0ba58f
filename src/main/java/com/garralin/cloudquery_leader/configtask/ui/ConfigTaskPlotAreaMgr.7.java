/*
 * Lets the user draw a plot boundary on the map as one or more polygon parts, then stores it as
 * WKT in a task record. Vertices go into m_pointList, with matching point, line and label graphics
 * in three vector layers. savePolygon freezes the current ring as a GWMultiPolygon part under a
 * random UUID key and clears the working state, and revoke undoes the last vertex by rebuilding
 * every layer. saveWKTAndSendCloud merges the current ring with the stored parts into Polygon or
 * MultiPolygon WKT in two coordinate systems and writes them into the record's TaskFields and
 * tuBanKeyValue. It then sends a cloud query when online, or saves locally through
 * saveGalleryAndRefresh; isShape1 picks f_shape1 over f_shape as the target field.
 */
package com.garralin.cloudquery_leader.configtask.ui;
import android.util.Log;
import android.widget.Toast;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.Variant;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyle;
import com.garralin.mobile.styles.PolygonStyle;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;
import com.garralin.mobile.vectorelements.VectorElement;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.garralin.cloudquery_leader.app.Spatialcalculate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * <p> Title: ConfigTaskPlotAreaMgr </p>
 * <p> Description: 图斑模块的绘制界面UI管理器 </p>
 */
public class ConfigTaskPlotAreaMgr extends BaseUIMgr {
    // 点图层
    public LocalVectorDataSource m_vdsPoint = null;
    // 线图层
    public LocalVectorDataSource m_vdsLine = null;
    // 面图层
    private LocalVectorDataSource m_vdsPolygon = null;

    // 点列表
    private ArrayList<MapPos> m_pointList = null;
    // 线列表
    private ArrayList<Line> m_lines = null;
    // 文本图
    private ArrayList<Text> m_texts = null;
    // 点图
    private ArrayList<Point> m_points = null;
    // 面
    private Polygon m_polygon = null;
    // 线风格
    private LineStyle lineStyle;
    // 多边形风格
    private PolygonStyle polygonStyle;

    // 地图坐标投影
    private Projection m_proj;

    // 一张图斑内可能包含多个面
    private Map<String, GWMultiPolygon> polygons;

    // 详情图斑
    private ConfigTaskTuban configTaskTuban;
    /**
     * Only its isUseNewDetail flag is read here, to choose which detail manager is refreshed after
     * a save.
     */
    ConfigTaskInfo taskInfo;
    // 数据库
    ConfigTaskDataManager dataManager;
    // 为true时写入f_shape1，否则写入f_shape
    private boolean isShape1;

    // 刷新多个图斑
    private void refreashGWMultiPolygons(Map<String, GWMultiPolygon> polygons) {
        // A null map means no part has been finished yet, so nothing is drawn; Hashtable key order
        // is not fixed, so the parts are redrawn in no set order.
        if (polygons != null) {
            for (String key : polygons.keySet()) {
                GWMultiPolygon multiPolygon = polygons.get(key);
                // Drawing each part is left to refreashGWMultiPolgyon, which gets the stored
                // GWMultiPolygon together with its own copies of lines, labels and points.
                refreashGWMultiPolgyon(multiPolygon);
            }
        }
    }

    // 撤销上一个节点
    private void revoke() {
        // The vertex list and the point markers are popped separately; empty lists are left alone,
        // so revoking with no vertices only rebuilds the layers.
        if (m_pointList != null && m_pointList.size() > 0) {
            m_pointList.remove(m_pointList.size() - 1);
        }
        if (m_points != null && m_points.size() > 0) {
            m_vdsPoint.remove(m_points.get(m_points.size() - 1));
            m_points.remove(m_points.size() - 1);
            // changeNormalPointToLast runs only when a marker was actually removed.
            changeNormalPointToLast();
        }
        // Two lines are dropped here and two labels below, so that the edge into the dropped
        // vertex and the closing edge go together; a new closing edge is appended further down for
        // the shorter ring.
        if (m_lines != null && m_lines.size() > 0) {
            m_vdsLine.remove(m_lines.get(m_lines.size() - 1));
            m_lines.remove(m_lines.size() - 1);
        }
        if (m_lines != null && m_lines.size() > 0) {
            m_vdsLine.remove(m_lines.get(m_lines.size() - 1));
            m_lines.remove(m_lines.size() - 1);
        }
        if (m_texts != null && m_texts.size() > 0) {
            m_vdsLine.remove(m_texts.get(m_texts.size() - 1));
            m_texts.remove(m_texts.size() - 1);
        }
        if (m_texts != null && m_texts.size() > 0) {
            m_vdsLine.remove(m_texts.get(m_texts.size() - 1));
            m_texts.remove(m_texts.size() - 1);
        }
        // With more than two vertices left, an edge from vertex 0 to the new last vertex is
        // appended with a label from getText; for example, revoking A,B,C,D to A,B,C adds the edge
        // C to A. With two or fewer vertices no closing edge is drawn.
        if (m_pointList != null && m_pointList.size() > 2) {
            MapPos mapPos = m_pointList.get(0);
            MapPos mapPos1 = m_pointList.get(m_pointList.size() - 1);
            VectorElement line = MapUtil.getLine(m_proj, mapPos, mapPos1, lineStyle);
            Text text = getText(mapPos, mapPos1);
            // When MainActivity reports map type 3 the line is attached to terrain; every other
            // type leaves it unattached.
            if (((MainActivity)mContext).getCurMapType() == 3){
                line.attachTerrain(true);
            } else {
                line.attachTerrain(false);
            }
            m_lines.add((Line) line);
            m_texts.add(text);
        }

        // All three layers are wiped and rebuilt from the lists so that no graphics of the removed
        // vertex or the old closing edge remain; the stored parts are drawn first.
        m_vdsPolygon.clear();
        m_vdsLine.clear();
        m_vdsPoint.clear();

        refreashGWMultiPolygons(polygons);
        for (Point point : m_points) {
            m_vdsPoint.add(point);
        }
        for (Line line : m_lines) {
            m_vdsLine.add(line);
        }

        // Labels go into the line layer, not the point layer.
        for (Text text : m_texts) {
            m_vdsLine.add(text);
        }
        // The fill and the text overlay are redrawn only when at least three vertices remain, the
        // fewest that enclose an area.
        if (m_pointList.size() >= 3) {
            Polygon polygon = MapUtil.getPolygon(m_proj, m_pointList, polygonStyle);
            m_polygon = polygon;
            if (m_polygon != null) {
                m_vdsPolygon.add(m_polygon);
            }

            addTextOverlay();
        }
    }

    // 保存图库并更新layer信息
    private void saveGalleryAndRefresh(ConfigTaskTuban configTaskTuban) {
        // Only the first field named f_requestid is blanked, and this happens before the record is
        // written.
        for (TaskField taskField: configTaskTuban.getTaskFields()) {
            if (taskField.f_fieldname.equals("f_requestid")) {
                // 去掉图斑上的cloudQueryId
                taskField.setValue("");
                break;
            }
        }
        // The WKT is not recomputed here. It is read from tuBanKeyValue, which saveWKTAndSendCloud
        // fills just before calling this, under the key chosen by isShape1.
        String wkt = null;
        if (isShape1) {
            wkt = tuBanKeyValue.get("f_shape1");
        } else {
            wkt = tuBanKeyValue.get("f_shape");
        }
        // A failed update is logged and shown in a toast, and the screen stays open.
        if (!dataManager.updateData(configTaskTuban, " f_id = ?", new String[]{tuBanKeyValue.get("f_id")})) {
            Log.e("haha", "accept: " + strErr);
            Toast.makeText(mContext, "地块范围保存失败" + strErr.toString(), Toast.LENGTH_SHORT).show();
            return;
        }
        // The same three refresh calls go to either the new or the old detail manager, depending
        // on the task setting; backBtnClick is reached only after a successful update.
        if (taskInfo.isUseNewDetail()){
            mUiMgr.getConfigTaskTubanNewDetailMgr().refreshLayerDatas(wkt, xzqdmBuf.toString(), xzqmcBuf.toString(), xzqdmSysBuf.toString());
            mUiMgr.getConfigTaskTubanNewDetailMgr().refreshNavIcon();
            mUiMgr.getConfigTaskTubanNewDetailMgr().resetCloudIcon();
        } else {
            mUiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(wkt, xzqdmBuf.toString(), xzqmcBuf.toString(), xzqdmSysBuf.toString());
            mUiMgr.getConfigTaskTubanDetailMgr().refreshNavIcon();
            mUiMgr.getConfigTaskTubanDetailMgr().resetCloudIcon();
        }
        backBtnClick();
    }

    private void savePolygon() {
        // Vertices are copied into new MapPos objects, so the stored part keeps its coordinates
        // when m_pointList is cleared below.
        List<MapPos> mapPosList = new ArrayList<>();

        for (MapPos mapPos : m_pointList) {
            mapPosList.add(new MapPos(mapPos.getX(), mapPos.getY()));
        }

        Polygon polygon = MapUtil.getPolygon(m_proj, mapPosList, polygonStyle);

        // The part map is created lazily as a Hashtable, which rejects null keys and values.
        if (polygons == null) {
            polygons = new Hashtable<>();
        }
        // The graphics lists are copied for the same reason: the working lists are cleared at the
        // end, and the part must keep its own lines, labels and markers.
        List<Line> lines = new ArrayList<>();
        for (Line line : m_lines) {
            lines.add(line);
        }
        List<Text> texts = new ArrayList<>();
        for (Text text : m_texts) {
            texts.add(text);
        }
        List<Point> points = new ArrayList<>();
        for (Point point : m_points) {
            points.add(point);
        }
        Text text = getTextOverlay(mapPosList);
        // A random UUID keys the part, and the same key is set on the delete marker as metadata
        // "ID", so the marker can be traced back to its entry in polygons.
        String key = UUID.randomUUID().toString();
        Marker marker = addPolygonDeleteIv();
        // 设置多边形关联的刷新Key值
        marker.setMetaDataElement("ID", new Variant(key));
        polygons.put(key,
                new GWMultiPolygon(key, polygon, lines, texts, points, text, mapPosList, marker));
        // Layers and working lists are emptied so the next vertex starts a fresh ring; then every
        // stored part, the new one included, is redrawn.
        m_vdsPolygon.clear();
        m_vdsPoint.clear();
        m_vdsLine.clear();

        m_pointList.clear();
        m_points.clear();
        m_lines.clear();
        m_texts.clear();

        refreashGWMultiPolygons(polygons);
    }

    /**
     * Shared save state: strErr is appended to failure toasts, tuBanKeyValue supplies the row's
     * f_id and keeps the latest shape WKT, and the three buffers are passed unchanged to
     * refreshLayerDatas.
     */
    StringBuffer strErr = new StringBuffer();
    Map<String, String> tuBanKeyValue = new HashMap<>();
    StringBuffer xzqdmBuf = new StringBuffer();
    StringBuffer xzqmcBuf = new StringBuffer();
    StringBuffer xzqdmSysBuf = new StringBuffer();

    private void saveWKT(List<MapPos> mapPosList) {
        // The list goes through toAreaMapPos before the empty check and is read afterwards, so any
        // change that call makes to it carries into the ring.
        Spatialcalculate.toAreaMapPos(mapPosList);
        if (mapPosList.size() == 0) {
            return;
        }
        // One extra slot closes the ring, so three vertices give four coordinates with the last
        // equal to the first. JTS needs a closed ring of at least four coordinates, so fewer than
        // three vertices makes createLinearRing throw.
        Coordinate[] coors = new Coordinate[mapPosList.size() + 1];
        for (int i = 0; i < mapPosList.size(); i++) {
            coors[i] = new Coordinate(mapPosList.get(i).getX(), mapPosList.get(i).getY());
        }
        // 首尾闭合
        coors[mapPosList.size()] = coors[0];
        GeometryFactory factory = new GeometryFactory();
        LinearRing ring = factory.createLinearRing(coors);
        Geometry geometry = factory.createPolygon(ring, null);
        // The WKT from toText is put both into tuBanKeyValue and into the first TaskField of the
        // same name, so later saves and the record agree.
        if (isShape1) {
            tuBanKeyValue.put("f_shape1", geometry.toText());
            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                if (taskField.f_fieldname.equals("f_shape1")) {
                    taskField.setValue(geometry.toText());
                    break;
                }
            }
        } else {
            tuBanKeyValue.put("f_shape", geometry.toText());
            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                if (taskField.f_fieldname.equals("f_shape")) {
                    taskField.setValue(geometry.toText());
                    break;
                }
            }
        }
        // With isShape1 only the detail view is refreshed and nothing is written to the database
        // here; otherwise the row is updated first, and the snap detail view is refreshed only if
        // that succeeds.
        if (isShape1) {
            if (taskInfo.isUseNewDetail())
            {
                mUiMgr.getConfigTaskTubanNewDetailMgr().refreshLayerDatas(geometry.toText(), xzqdmBuf.toString(), xzqmcBuf.toString(), xzqdmSysBuf.toString());
                mUiMgr.getConfigTaskTubanNewDetailMgr().refreshNavIcon();
            } else {
                mUiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(geometry.toText(), xzqdmBuf.toString(), xzqmcBuf.toString(), xzqdmSysBuf.toString());
                mUiMgr.getConfigTaskTubanDetailMgr().refreshNavIcon();
            }
        } else {
            if (dataManager.updateData(configTaskTuban, " f_id = ?", new String[]{tuBanKeyValue.get("f_id")})) {
                mUiMgr.getSnapDetailMgr().refreshLayerDatas(geometry.toText());
                mUiMgr.getSnapDetailMgr().refreshNavIcon();;
            } else {
                // On failure the method returns before backBtnClick, so the screen stays open.
                Toast.makeText(mContext, "地块范围保存失败" + strErr.toString(), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        backBtnClick();
    }

    // 保存WKT，在线时发送云查询，否则保存到本地
    final void saveWKTAndSendCloud(List<MapPos> mapPosList) {
        // Two texts are built: wgs84Wkt from the coordinates as drawn, and wgs84GcjWkt from the
        // same coordinates converted to the other system, with gps84ToGcj02 or gcj02ToGps84 chosen
        // by mApp.is_gcj02.
        GeometryFactory factory = new GeometryFactory();
        String wgs84Wkt = null;
        String wgs84GcjWkt = null;
        if (mapPosList.size() != 0) {
            com.vividsolutions.jts.geom.Polygon wgs84Polygon = getWktPolygonByPos(mapPosList);
            List<MapPos> gonePos = new ArrayList<>();
            if (!mApp.is_gcj02) {
                // 84坐标转gcj02
                for (MapPos mapPos : mapPosList) {
                     gonePos.add(GCJ02Util.gps84ToGcj02(mapPos));
                }
            } else {
                // gcj02坐标转84
                for (MapPos mapPos : mapPosList) {
                    gonePos.add(GCJ02Util.gcj02ToGps84(mapPos));
                }
            }
            com.vividsolutions.jts.geom.Polygon gcjPolygon = getWktPolygonByPos(gonePos);
            wgs84GcjWkt = gcjPolygon.toString();
            // The current ring is used alone when no part is stored; otherwise it becomes the last
            // member of a MultiPolygon.
            if (polygons == null || polygons.size() == 0) {
                wgs84Wkt = wgs84Polygon.toString();
            } else {
                // The arrays get one slot per stored part plus one for the current ring. With two
                // stored parts, indexes 0 and 1 hold them in key order and index 2 holds the ring.
                com.vividsolutions.jts.geom.Polygon[] polygons02Gcj = new com.vividsolutions.jts.geom.Polygon[polygons.size() + 1];
                com.vividsolutions.jts.geom.Polygon[] polygons1 = new com.vividsolutions.jts.geom.Polygon[polygons.size() + 1];
                int index = 0;
                for (String key : polygons.keySet()) {
                    GWMultiPolygon gwMultiPolygon = polygons.get(key);
                    com.vividsolutions.jts.geom.Polygon gwPolygon = getWktPolygonByPos(gwMultiPolygon.getPosList());
                    polygons1[index] = gwPolygon;
                    List<MapPos> temp2 = new ArrayList<>();
                    if (!mApp.is_gcj02) {
                        for (MapPos mapPos : gwMultiPolygon.getPosList()) {
                            temp2.add(GCJ02Util.gps84ToGcj02(mapPos));
                        }
                    } else {
                        for (MapPos mapPos : gwMultiPolygon.getPosList()) {
                            temp2.add(GCJ02Util.gcj02ToGps84(mapPos));
                        }
                    }
                    gwPolygon = getWktPolygonByPos(temp2);
                    polygons02Gcj[index] = gwPolygon;
                    index++;
                }

                polygons1[index] = wgs84Polygon;
                polygons02Gcj[index] = gcjPolygon;

                MultiPolygon multiPolygon = factory.createMultiPolygon(polygons1);
                wgs84Wkt = multiPolygon.toString();
                MultiPolygon multiPolygon02Gcj = factory.createMultiPolygon(polygons02Gcj);
                wgs84GcjWkt = multiPolygon02Gcj.toString();
            }
        } else {
            // Nothing drawn and no part stored: nothing is written and the screen stays open.
            if (polygons == null) {
                return;
            }
            // With nothing drawn, a single stored part is written as a plain polygon, so this loop
            // runs exactly once.
            if (polygons.size() == 1) {
                for (String key : polygons.keySet()) {
                    GWMultiPolygon gwMultiPolygon = polygons.get(key);
                    wgs84Wkt = getWktPolygonByPos(gwMultiPolygon.getPosList()).toString();

                    List<MapPos> temp2 = new ArrayList<>();
                    boolean tempSign = mApp.is_gcj02;
                    if (tempSign) {
                        for (MapPos mapPos : gwMultiPolygon.getPosList()) {
                            temp2.add(GCJ02Util.gcj02ToGps84(mapPos));
                        }
                    } else {
                        for (MapPos mapPos : gwMultiPolygon.getPosList()) {
                            temp2.add(GCJ02Util.gps84ToGcj02(mapPos));
                        }
                    }
                    wgs84GcjWkt = getWktPolygonByPos(temp2).toString();
                }
            } else {
                // Here the arrays hold only the stored parts, since there is no current ring to
                // add; a non-null but empty map also lands here and yields an empty MultiPolygon.
                com.vividsolutions.jts.geom.Polygon[] polygons1 = new com.vividsolutions.jts.geom.Polygon[polygons.size()];
                com.vividsolutions.jts.geom.Polygon[] polygons02gcj = new com.vividsolutions.jts.geom.Polygon[polygons.size()];

                int index = 0;
                for (String key : polygons.keySet()) {
                    GWMultiPolygon gwMultiPolygon = polygons.get(key);
                    com.vividsolutions.jts.geom.Polygon polygon = getWktPolygonByPos(gwMultiPolygon.getPosList());
                    polygons1[index] = polygon;
                    List<MapPos> temp2 = new ArrayList<>();
                    if (mApp.is_gcj02) {
                        for (MapPos mapPos : gwMultiPolygon.getPosList()) {
                            temp2.add(GCJ02Util.gcj02ToGps84(mapPos));
                        }
                    } else {
                        for (MapPos mapPos : gwMultiPolygon.getPosList()) {
                            temp2.add(GCJ02Util.gps84ToGcj02(mapPos));
                        }
                    }
                    polygon = getWktPolygonByPos(temp2);
                    polygons02gcj[index] = polygon;
                    index++;
                }
                MultiPolygon multiPolygon = factory.createMultiPolygon(polygons1);
                wgs84Wkt = multiPolygon.toString();
                MultiPolygon multiPolygon1 = factory.createMultiPolygon(polygons02gcj);
                wgs84GcjWkt = multiPolygon1.toString();
            }
        }
        // Whichever branch runs, f_shape_g gets the GCJ-02 text and f_shape or f_shape1 gets the
        // GPS84 text, because the unconverted text is the GCJ-02 one exactly when is_gcj02 is set.
        if (mApp.is_gcj02) {
            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                if (taskField.f_fieldname.equals("f_shape_g")) {
                    taskField.setValue(wgs84Wkt);
                    break;
                }
            }
            // With isShape1 both the f_shape1 and f_shape keys are set in tuBanKeyValue, but only
            // the f_shape1 TaskField changes.
            if (isShape1) {
                tuBanKeyValue.put("f_shape1", wgs84GcjWkt);
                tuBanKeyValue.put("f_shape", wgs84GcjWkt);
                for (TaskField taskField: configTaskTuban.getTaskFields()) {
                    if (taskField.f_fieldname.equals("f_shape1")) {
                        taskField.setValue(wgs84GcjWkt);
                        break;
                    }
                }
            } else {
                tuBanKeyValue.put("f_shape", wgs84GcjWkt);
                for (TaskField taskField: configTaskTuban.getTaskFields()) {
                    if (taskField.f_fieldname.equals("f_shape")) {
                        taskField.setValue(wgs84GcjWkt);
                        break;
                    }
                }
            }
        } else {
            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                if (taskField.f_fieldname.equals("f_shape_g")) {
                    taskField.setValue(wgs84GcjWkt);
                    break;
                }
            }
            // The same split as above, this time using the unconverted text for the shape fields.
            if (isShape1) {
                tuBanKeyValue.put("f_shape1", wgs84Wkt);
                tuBanKeyValue.put("f_shape", wgs84Wkt);
                for (TaskField taskField: configTaskTuban.getTaskFields()) {
                    if (taskField.f_fieldname.equals("f_shape1")) {
                        taskField.setValue(wgs84Wkt);
                        break;
                    }
                }
            } else {
                tuBanKeyValue.put("f_shape", wgs84Wkt);
                for (TaskField taskField: configTaskTuban.getTaskFields()) {
                    if (taskField.f_fieldname.equals("f_shape")) {
                        taskField.setValue(wgs84Wkt);
                        break;
                    }
                }
            }
        }
        // An online login together with a connected network sends the record to sendCloudQuery;
        // otherwise it is saved locally through saveGalleryAndRefresh, which reads the WKT just
        // stored in tuBanKeyValue.
        if (mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)) {
            sendCloudQuery(configTaskTuban);
        } else {
            saveGalleryAndRefresh(configTaskTuban);
        }
    }

}
