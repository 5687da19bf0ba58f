/*
 * Bridges JTS geometries, WKT text and the map engine's vector elements. Most public methods parse
 * WKT through readWkt, which returns null for empty or unreadable text, so callers get null, 0 or
 * an empty result instead of an exception. toPolygons turns each polygon part into a map polygon
 * with holes. Its points go through toPosOnMap, which either projects WGS84 with the given
 * projection or, when the projection is null, converts through Mercator into base-map coordinates,
 * optionally shifting to GCJ02 first. The remaining methods compute centres, vertex lists, areas,
 * distances and bounds.
 */
package com.garralin.cloudquery_leader.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.Spatialcalculate;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.BaseField;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.wyjz.bean.Mission;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.core.MapPosVectorVector;
import com.garralin.mobile.geometry.PolygonGeometry;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyle;
import com.garralin.mobile.styles.LineStyleBuilder;
import com.garralin.mobile.styles.PointStyle;
import com.garralin.mobile.styles.PolygonStyle;
import com.garralin.mobile.styles.PolygonStyleBuilder;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Polygon;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.io.WKTReader;
import com.vividsolutions.jts.operation.distance.DistanceOp;

import java.util.ArrayList;
import java.util.List;

import garralin.tdtlibrary.util.GeoPoint;

/**
 * 图形工具：WKT/JTS 图形与地图元素（线、面、点）互转，中心点、面积、范围等计算。
 * 入参中的 MapPos 与 WKT 均为 84 坐标（x 经度，y 纬度）。
 */
public class MapUtil {
    /**
     * Stroke width shared by every outline and line built here.
     */
    private static final float LINE_WIDTH = 2f;

    //------------------中心点
    //WKT 图形的中心点，解析失败返回 null
    public static GeoPoint getCenterPoint(String wkt) {
        Geometry geometry = readWkt(wkt);
        if (geometry == null || geometry.isEmpty()) {
            return null;
        }
        // The centroid of a concave or multi-part shape can lie outside the shape itself.
        com.vividsolutions.jts.geom.Point center = geometry.getCentroid();
        return PubDef.MapPos84ToGeoPoint(new MapPos(center.getX(), center.getY()));
    }

    public static GeoPoint getCenterPoint(Gallery gallery) {
        return gallery == null ? null : getCenterPoint(gallery.getShape());
    }

    public static GeoPoint getCenterPoint(ConfigTaskTuban tuban) {
        // Uses the fshape field, or fshape1 when fshape is empty.
        return tuban == null ? null : getCenterPoint(getShape(tuban));
    }

    //点列的中心（经纬度分别取平均）
    public static MapPos getCenterPos(List<MapPos> posList) {
        if (CollectionUtil.isEmpty(posList)) {
            return null;
        }
        // Plain averages of x and y: (0,0) and (2,4) give (1,2).
        double x = 0;
        double y = 0;
        for (MapPos pos : posList) {
            x += pos.getX();
            y += pos.getY();
        }
        return new MapPos(x / posList.size(), y / posList.size());
    }

    //------------------点列
    //WKT 图形的全部顶点，解析失败返回 null
    public static ArrayList<GeoPoint> getGeoPointList(String wkt) {
        return getGeoPointList(readWkt(wkt));
    }

    public static ArrayList<GeoPoint> getGeoPointList(Geometry geometry) {
        if (geometry == null) {
            return null;
        }
        ArrayList<GeoPoint> list = new ArrayList<>();
        // Every coordinate is kept in geometry order, including ring closures, so a polygon ring
        // repeats its first point at the end.
        for (Coordinate c : geometry.getCoordinates()) {
            list.add(PubDef.MapPos84ToGeoPoint(new MapPos(c.x, c.y)));
        }
        return list;
    }

    public static ArrayList<GeoPoint> getGeoPointList(Gallery gallery) {
        return gallery == null ? null : getGeoPointList(gallery.getShape());
    }

    public static ArrayList<GeoPoint> getGeoPointList(Mission mission) {
        return mission == null ? null : getGeoPointList(mission.shape);
    }

    //云查询图形以 WKB 保存
    public static ArrayList<GeoPoint> getGeoPointList(CloudService cloudService) {
        if (cloudService == null || cloudService.shape == null) {
            return null;
        }
        // The stored shape is WKB; it is converted to WKT text and then parsed again through
        // readWkt.
        return getGeoPointList(JtsUtil.wkbToWkt(cloudService.shape));
    }

    public static List<GeoPoint> getListPoints(String wkt) {
        return getGeoPointList(wkt);
    }

    //------------------面积（平方米）
    public static double getArea(String wkt) {
        if (TextUtils.isEmpty(wkt)) {
            return 0;
        }
        // Empty text gives 0 without calling the area routine.
        return Spatialcalculate.toArea(wkt);
    }

    public static double getArea(Geometry geometry) {
        // The geometry is written back to WKT because the area routine takes text.
        return geometry == null ? 0 : Spatialcalculate.toArea(geometry.toText());
    }

    public static double getArea(Mission mission) {
        return mission == null ? 0 : getArea(mission.shape);
    }

    //------------------距离
    //84 坐标点到 WKT 图形的最近距离（米），点在面内为 0，解析失败为 0
    public static double getMinDist(MapPos pos84, String wkt) {
        Geometry geometry = readWkt(wkt);
        if (pos84 == null || geometry == null || geometry.isEmpty()) {
            return 0;
        }
        com.vividsolutions.jts.geom.Point point = new GeometryFactory().createPoint(new Coordinate(pos84.getX(), pos84.getY()));
        // nearestPoints returns the pair in argument order, so index 0 lies on the shape. When the
        // point is inside a polygon, that nearest point is the point itself and the distance is 0.
        Coordinate[] nearest = DistanceOp.nearestPoints(geometry, point);
        // The distance between the nearest point on the shape and the input point is measured in
        // metres.
        return Spatialcalculate.toMetersMapPos(new MapPos(nearest[0].x, nearest[0].y), pos84);
    }

    //------------------范围
    //点列的外包范围，换成投影坐标
    public static MapBounds getMapBounds(Projection proj, List<GeoPoint> geoPoints) {
        if (CollectionUtil.isEmpty(geoPoints)) {
            return null;
        }
        // Starting from the extreme doubles lets the first point set every bound.
        double minX = Double.MAX_VALUE;
        double minY = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE;
        double maxY = -Double.MAX_VALUE;
        for (GeoPoint geoPoint : geoPoints) {
            MapPos pos = PubDef.GeoPointToMapPos84(geoPoint);
            minX = Math.min(minX, pos.getX());
            minY = Math.min(minY, pos.getY());
            maxX = Math.max(maxX, pos.getX());
            maxY = Math.max(maxY, pos.getY());
        }
        // The bounds are found in WGS84, and only the minimum and maximum corners are projected.
        return new MapBounds(proj.fromWgs84(new MapPos(minX, minY)), proj.fromWgs84(new MapPos(maxX, maxY)));
    }

    //------------------地图元素
    public static Point getPoint(Projection proj, MapPos pos84, PointStyle style) {
        return new Point(proj.fromWgs84(pos84), style);
    }

    public static Line getLine(Projection proj, MapPos start84, MapPos end84, LineStyle style) {
        MapPosVector vector = new MapPosVector();
        vector.add(proj.fromWgs84(start84));
        vector.add(proj.fromWgs84(end84));
        return new Line(vector, style);
    }

    public static Polygon getPolygon(Projection proj, List<MapPos> posList84, PolygonStyle style) {
        MapPosVector vector = new MapPosVector();
        // Each point is projected in list order; no closing point is added or removed, unlike the
        // WKT-based builders.
        for (MapPos pos : posList84) {
            vector.add(proj.fromWgs84(pos));
        }
        return new Polygon(vector, style);
    }

    /**
     * JTS 图形中的每个面生成一个地图多边形（含洞），mission 仅为调用方保留
     */
    public static List<Polygon> getPolygonListFromGeom(Projection proj, Geometry geometry, Mission mission, int fillColor, int lineColor) {
        return toPolygons(proj, geometry, fillColor, lineColor, false);
    }

    //同上，84 坐标先转成火星坐标（GCJ02），用于高德底图
    public static List<Polygon> getGcj02PolygonListFromGeom(Projection proj, Geometry geometry, Mission mission, int fillColor, int lineColor) {
        return toPolygons(proj, geometry, fillColor, lineColor, true);
    }

    //WKT 中的每个面生成一个多边形（底图坐标），解析失败或没有面返回 null
    public static List<Polygon> getPolygonFromWkt(String wkt, int fillColor, int lineColor) {
        Geometry geometry = readWkt(wkt);
        if (geometry == null) {
            return null;
        }
        List<Polygon> list = toPolygons(null, geometry, fillColor, lineColor, false);
        // An empty list, such as for a point or line WKT, becomes null.
        return list.isEmpty() ? null : list;
    }

    //WKT 线生成底图坐标的线，解析失败或不是线返回 null
    public static Line getLineFromWkt(String wkt, int color) {
        Geometry geometry = readWkt(wkt);
        // A multi-line string fails this check and yields null; a LinearRing passes because it is
        // a LineString subclass.
        if (!(geometry instanceof LineString)) {
            return null;
        }
        MapPosVector vector = new MapPosVector();
        for (Coordinate c : geometry.getCoordinates()) {
            // A null projection converts each point into base-map coordinates through Mercator.
            vector.add(toPosOnMap(null, c, false));
        }
        return new Line(vector, buildLineStyle(color));
    }

    //------------------JTS 图形
    public static com.vividsolutions.jts.geom.Polygon getWktPolygonByPos(List<MapPos> posList84) {
        return GeometryUtil.getWktPolygonByPos(posList84);
    }

    //首尾相连的线
    public static LineString getWktLineCloseByPos(List<MapPos> posList84) {
        return GeometryUtil.getWktLineByPos(posList84);
    }

    //不闭合的线
    public static LineString getWktLineNoCloseByPos(List<MapPos> posList84) {
        // Points keep their order and count; JTS accepts a line string with zero points or at
        // least two.
        Coordinate[] coords = new Coordinate[posList84.size()];
        for (int i = 0; i < posList84.size(); i++) {
            coords[i] = new Coordinate(posList84.get(i).getX(), posList84.get(i).getY());
        }
        return new GeometryFactory().createLineString(coords);
    }

    public static com.vividsolutions.jts.geom.Point getWktPointByPos(MapPos pos84) {
        return GeometryUtil.getWktPointByPos(pos84);
    }

    //------------------其他
    //是否安装了某应用
    public static boolean isInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, which is
            // mapped to false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static Geometry readWkt(String wkt) {
        if (TextUtils.isEmpty(wkt)) {
            return null;
        }
        try {
            // The text first passes through StringUtil.getStringDisposeOf4490; any parse failure
            // is printed and returns null, so callers treat it as having no shape.
            return new WKTReader().read(StringUtil.getStringDisposeOf4490(wkt));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String getShape(ConfigTaskTuban tuban) {
        String shape = tuban.getFieldValue(BaseField.fshape);
        return TextUtils.isEmpty(shape) ? tuban.getFieldValue(BaseField.fshape1) : shape;
    }

    //proj 为 null 时换成底图坐标
    private static MapPos toPosOnMap(Projection proj, Coordinate c, boolean toGcj02) {
        MapPos pos84 = new MapPos(c.x, c.y);
        if (toGcj02) {
            // The transform takes latitude then longitude and returns them in the same order, so
            // the indices are swapped back into x as longitude and y as latitude.
            double[] gcj = TransformUtil.gps84ToGcj02(c.y, c.x);
            pos84 = new MapPos(gcj[1], gcj[0]);
        }
        if (proj == null) {
            // Without a projection, WGS84 goes to Mercator and then to base-map coordinates
            // through PubDef.
            return PubDef.getPosOnMapFromMerc(PubDef.MapPos84ToPosMec(pos84));
        }
        return proj.fromWgs84(pos84);
    }

    private static MapPosVector toVector(Projection proj, Coordinate[] coords, boolean toGcj02) {
        MapPosVector vector = new MapPosVector();
        //地图多边形不需要重复首点
        int n = coords.length > 1 && coords[0].equals2D(coords[coords.length - 1]) ? coords.length - 1 : coords.length;
        for (int i = 0; i < n; i++) {
            vector.add(toPosOnMap(proj, coords[i], toGcj02));
        }
        return vector;
    }

    private static List<Polygon> toPolygons(Projection proj, Geometry geometry, int fillColor, int lineColor, boolean toGcj02) {
        List<Polygon> list = new ArrayList<>();
        if (geometry == null) {
            return list;
        }
        PolygonStyleBuilder builder = new PolygonStyleBuilder();
        builder.setColor(new Color(fillColor));
        builder.setLineStyle(buildLineStyle(lineColor));
        // One style is built once and shared by every polygon in the list.
        PolygonStyle style = builder.buildStyle();
        // A Polygon has one part, itself, and a MultiPolygon has one part per member; points,
        // lines and nested collections are skipped.
        for (int i = 0; i < geometry.getNumGeometries(); i++) {
            Geometry part = geometry.getGeometryN(i);
            if (!(part instanceof com.vividsolutions.jts.geom.Polygon)) {
                continue;
            }
            com.vividsolutions.jts.geom.Polygon jtsPolygon = (com.vividsolutions.jts.geom.Polygon) part;
            MapPosVectorVector holes = new MapPosVectorVector();
            // Each interior ring becomes a hole and is converted the same way as the shell.
            for (int j = 0; j < jtsPolygon.getNumInteriorRing(); j++) {
                holes.add(toVector(proj, jtsPolygon.getInteriorRingN(j).getCoordinates(), toGcj02));
            }
            MapPosVector shell = toVector(proj, jtsPolygon.getExteriorRing().getCoordinates(), toGcj02);
            list.add(new Polygon(new PolygonGeometry(shell, holes), style));
        }
        return list;
    }

    /**
     * Colours arrive as packed int values and are wrapped in the engine Color type.
     */
    private static LineStyle buildLineStyle(int color) {
        LineStyleBuilder builder = new LineStyleBuilder();
        builder.setColor(new Color(color));
        builder.setWidth(LINE_WIDTH);
        return builder.buildStyle();
    }
}
