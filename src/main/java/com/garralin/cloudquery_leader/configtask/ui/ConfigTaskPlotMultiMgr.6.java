/*
 * Turns geometry drawn on the map into WKT text, stores it on a task record, and then either sends
 * the record to the cloud or saves it locally. Each save method builds a JTS geometry (a polygon
 * or multipolygon, a line, or a point). It writes the geometry's text into the matching TaskField
 * of configTaskTuban and into tuBanKeyValue, then branches on online login plus network
 * connectivity. The isShape1 flag, the polygons map of parts already drawn and the target record
 * are shared state, and they must be set before any save is called. Only the polygon path also
 * produces a copy of the WKT in the other coordinate system.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.mobile.core.MapPos;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigTaskPlotMultiMgr extends BaseUIMgr {
    /**
     * Chooses the target field: true writes f_shape1 and false writes f_shape, in every save
     * method.
     */
    private boolean isShape1;

    /**
     * Parts already drawn, keyed by string. The map's iteration order sets the member order in the
     * multipolygon, and a null map makes a save with no new points return early.
     */
    private Map<String, GWMultiPolygon> polygons;


    /**
     * Record whose task fields receive the WKT; the save methods read it without a null check, so
     * it must be set first.
     */
    private ConfigTaskTuban configTaskTuban;

    /**
     * Pairs of field name and WKT collected by the saves; each put overwrites the earlier value
     * for that key, and nothing here clears the map.
     */
    Map<String, String> tuBanKeyValue = new HashMap<>(); // 存储需更新的图斑信息


    /**
     * 生成绘制面的WKT
     */
    final void saveWKTAndSendCloud( List<MapPos> geoPoints){
        // Builds WKT for the drawn area in both coordinate systems. With new points, the new ring
        // is appended after all stored parts; with an empty list, only the stored parts are used.
        // Example: two stored parts plus a new ring give arrays of length 3, with indexes 0 and 1
        // holding the stored parts and index 2 the new ring.
        String wktFace = null;
        String wktGFace = null;
        GeometryFactory geometryFactory = new GeometryFactory();
        // geoPoints is dereferenced directly, so a null list is not accepted.
        if (geoPoints.size() != 0) {
        com.vividsolutions.jts.geom.Polygon wktPolygon = getWktPolygonByPos(geoPoints);
        List<MapPos> gpsPoints = new ArrayList<>(); // 另一坐标系下的坐标
            // The converted list mirrors the points into the other system: GCJ-02 input becomes
            // GPS84, otherwise GPS84 becomes GCJ-02, so wktGFace always holds the system opposite
            // to wktFace.
            if (mApp.is_gcj02) {
                for (MapPos geoPoint : geoPoints) {
                    gpsPoints.add(GCJ02Util.gcj02ToGps84(geoPoint));
                }
            } else {
                for (MapPos geoPoint : geoPoints) {
                    gpsPoints.add(GCJ02Util.gps84ToGcj02(geoPoint));
                }
            }
            com.vividsolutions.jts.geom.Polygon wktGPolygon = getWktPolygonByPos(gpsPoints);
            if (polygons != null && polygons.size() != 0) { // 已绘制部分有图斑信息，绘制新图斑在已绘制面的基础上追加一个Polygon
                com.vividsolutions.jts.geom.Polygon[] polygonArr = new com.vividsolutions.jts.geom.Polygon[polygons.size() + 1];
                com.vividsolutions.jts.geom.Polygon[] polygonGArr = new com.vividsolutions.jts.geom.Polygon[polygons.size() + 1];
                // One index serves both arrays, so each stored part sits in the same slot in the
                // plain and the converted multipolygon.
                int index = 0;
                for (String key : polygons.keySet()) {
                    GWMultiPolygon gwMultiPolygon = polygons.get(key);
                    polygonArr[index] = getWktPolygonByPos(gwMultiPolygon.getPosList());

                    List<MapPos> geoGPoints = new ArrayList<>(); // 另一坐标系下的坐标
                    if (mApp.is_gcj02) {
                        for (MapPos mapPos : gwMultiPolygon.getPosList()) {
                            geoGPoints.add(GCJ02Util.gcj02ToGps84(mapPos));
                        }
                    } else {
                        for (MapPos mapPos : gwMultiPolygon.getPosList()) {
                            geoGPoints.add(GCJ02Util.gps84ToGcj02(mapPos));
                        }
                    }

                    polygonGArr[index] = getWktPolygonByPos(geoGPoints);
                    index++;
                }
                // After the loop, index equals polygons.size(), the last free slot, which is
                // reserved for the new ring.
                polygonArr[index] = wktPolygon;
                wktFace = geometryFactory.createMultiPolygon(polygonArr).toString();

                polygonGArr[index] = wktGPolygon;
                wktGFace = geometryFactory.createMultiPolygon( polygonGArr).toString();

            } else { // 只绘制一个面
                // Without stored parts, the new ring alone becomes a plain POLYGON in both
                // systems.
                wktFace = wktPolygon.toString();
                wktGFace = wktGPolygon.toString();
            }
        } else {
            // No new points and no stored parts: return without touching the record or sending
            // anything.
            if (polygons == null) {
                return;
            }
            String wktAllFace = null;
            String wktAllGFace = null;
            int index = 0;
            // A single stored part is written as a plain POLYGON, not a one-member MULTIPOLYGON;
            // this loop runs exactly once.
            if (polygons.size() == 1) {
                for (String key : polygons.keySet()) {
                    GWMultiPolygon gwMultiPolygon = polygons.get(key);
                    com.vividsolutions.jts.geom.Polygon polygon = getWktPolygonByPos(gwMultiPolygon.getPosList());
                    wktAllFace = polygon.toString();

                    List<MapPos> gwGPosList = new ArrayList<>(); // 另一坐标系下的坐标
                    if (mApp.is_gcj02) {
                        for (MapPos mapPos : gwMultiPolygon.getPosList()) {
                            gwGPosList.add(GCJ02Util.gcj02ToGps84(mapPos));
                        }
                    } else {
                        for (MapPos mapPos : gwMultiPolygon.getPosList()) {
                            gwGPosList.add(GCJ02Util.gps84ToGcj02(mapPos));
                        }
                    }

                    com.vividsolutions.jts.geom.Polygon polygonG = getWktPolygonByPos(gwGPosList);
                    wktAllGFace = polygonG.toString();

                }
            } else {
                // Two or more parts, or an empty map, take this branch; an empty map gives a
                // multipolygon with no members.
                com.vividsolutions.jts.geom.Polygon[] polygons2 = new com.vividsolutions.jts.geom.Polygon[polygons.size()];
                com.vividsolutions.jts.geom.Polygon[] polygonGs = new com.vividsolutions.jts.geom.Polygon[polygons.size()];
                for (String key : polygons.keySet()) {
                    GWMultiPolygon gwMultiPolygon = polygons.get(key);
                    polygons2[index] = getWktPolygonByPos(gwMultiPolygon.getPosList());

                    List<MapPos> gwGPosList = new ArrayList<>(); // 另一坐标系下的坐标
                    if (mApp.is_gcj02) {
                        for (MapPos mapPos : gwMultiPolygon.getPosList()) {
                            gwGPosList.add(GCJ02Util.gcj02ToGps84(mapPos));
                        }
                    } else {
                        for (MapPos mapPos : gwMultiPolygon.getPosList()) {
                            gwGPosList.add(GCJ02Util.gps84ToGcj02(mapPos));
                        }
                    }

                    polygonGs[index] = getWktPolygonByPos(gwGPosList);
                    index++;
                }
                wktAllGFace = geometryFactory.createMultiPolygon( polygonGs).toString();
                wktAllFace = geometryFactory.createMultiPolygon( polygons2).toString();
            }

            wktGFace = wktAllGFace;
            wktFace = wktAllFace;

        }
        // f_shape_g always receives the GCJ-02 text (wktFace when the map is GCJ-02, wktGFace
        // otherwise), while the shape field gets the GPS84 text. Each loop stops at the first
        // field with that name and does nothing if none matches.
        if (mApp.is_gcj02) {
            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                if (taskField.f_fieldname.equals("f_shape_g")) {
                    taskField.setValue(wktFace);
                    break;
                }
            }
            // With isShape1, the map gets the same WKT under both f_shape1 and f_shape, but only
            // the f_shape1 task field is updated.
            if (isShape1) {
                tuBanKeyValue.put("f_shape1", wktGFace);//存记录的form1wkt值
                tuBanKeyValue.put("f_shape", wktGFace);
                for (TaskField taskField : configTaskTuban.getTaskFields()) {
                    if (taskField.f_fieldname.equals("f_shape1")) {
                        taskField.setValue(wktGFace);
                        break;
                    }
                }
            } else {
                tuBanKeyValue.put("f_shape", wktGFace);
                for (TaskField taskField : configTaskTuban.getTaskFields()) {
                    if (taskField.f_fieldname.equals("f_shape")) {
                        taskField.setValue(wktGFace);
                        break;
                    }
                }
            }
        } else {
            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                if (taskField.f_fieldname.equals("f_shape_g")) {
                    taskField.setValue(wktGFace);
                    break;
                }
            }
            if (isShape1) {
                tuBanKeyValue.put("f_shape1", wktFace);//存记录的form1wkt值
                tuBanKeyValue.put("f_shape", wktFace);
                for (TaskField taskField : configTaskTuban.getTaskFields()) {
                    if (taskField.f_fieldname.equals("f_shape1")) {
                        taskField.setValue(wktFace);
                        break;
                    }
                }
            } else {
                tuBanKeyValue.put("f_shape", wktFace);
                for (TaskField taskField : configTaskTuban.getTaskFields()) {
                    if (taskField.f_fieldname.equals("f_shape")) {
                        taskField.setValue(wktFace);
                        break;
                    }
                }
            }
        }

        // When logged in online with a network, the record goes to the cloud; otherwise it is
        // saved locally through saveGalleryAndRefresh.
        if (mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)) {
            sendCloudQuery();
        } else {
            saveGalleryAndRefresh(configTaskTuban);
        }
    }

    /**
     * Writes the traced line as LINESTRING WKT from raw x and y. There is no coordinate conversion
     * and no f_shape_g value, and an empty list returns before any state changes.
     */
    final void saveWktLine( List<MapPos> currentLinePosList) {
        if (CollectionUtil.isEmpty(currentLinePosList)) {
            return;
        }
        // Coordinates keep the list order, so the line runs from the first point in the list to
        // the last.
        Coordinate[] coordinates = new Coordinate[currentLinePosList.size()];
        for (int i = 0; i < currentLinePosList.size(); i++) {
            coordinates[i] = new Coordinate(currentLinePosList.get(i).getX(), currentLinePosList.get(i).getY());
        }
        GeometryFactory geometryFactory = new GeometryFactory();
        String wkt = geometryFactory.createLineString(coordinates).toString();

        // Unlike the polygon save, isShape1 here stores only f_shape1 in the map, not f_shape as
        // well.
        if (isShape1) {
            tuBanKeyValue.put("f_shape1", wkt);//存记录的form1wkt值
            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                if (taskField.f_fieldname.equals("f_shape1")) {
                    taskField.setValue(wkt);
                    break;
                }
            }
        } else {
            tuBanKeyValue.put("f_shape", wkt);
            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                if (taskField.f_fieldname.equals("f_shape")) {
                    taskField.setValue(wkt);
                    break;
                }
            }
        }
        if (mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)) {
            sendCloudQuery();
        } else {
            saveGalleryAndRefresh(configTaskTuban);
        }
    }

    /**
     * Writes a single position as POINT WKT from raw x and y, without conversion or f_shape_g;
     * mapPos is dereferenced directly, so it must be non-null.
     */
    final void saveWktPoint(MapPos mapPos) {
        Coordinate coordinate = new Coordinate(mapPos.getX(), mapPos.getY());
        GeometryFactory geometryFactory = new GeometryFactory();
        Geometry geometry = geometryFactory.createPoint(coordinate);
        // toText is called separately for the map and the field, but it yields the same string
        // each time, so both hold identical WKT.
        if (isShape1) {
            tuBanKeyValue.put("f_shape1", geometry.toText());//存记录的form1wkt值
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
        // Same branch as the other saves: cloud when logged in online and connected, local save
        // otherwise.
        if (mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)) {
            sendCloudQuery();
        } else {
            saveGalleryAndRefresh(configTaskTuban);
        }
    }




    /**
     * Wraps the inherited sendCloudQuery1, so all three save methods share one send entry point.
     */
    private void sendCloudQuery() {
        sendCloudQuery1();
    }

}
