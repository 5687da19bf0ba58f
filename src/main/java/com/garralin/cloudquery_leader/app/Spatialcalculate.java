/*
 * Measures distances, areas and angles for WGS84 longitude/latitude input. Every distance goes
 * through one private helper that asks GeographicLib for the geodesic length on the WGS84
 * ellipsoid. Areas are computed as geodesic polygon area in toAreaMapPos; WKT input is first split
 * into exterior and interior rings, and each ring goes through that same method. Angles are
 * measured after both points are projected onto a plane, so they depend on the projection passed
 * in. GeoPoint overloads turn micro-degree integers into degrees by dividing by 1E6.
 */
package com.garralin.cloudquery_leader.app;

import android.location.Location;

import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.projections.EPSG3857;
import com.garralin.mobile.projections.Projection;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.io.WKTReader;

import java.util.ArrayList;
import java.util.List;

import garralin.tdtlibrary.util.GeoPoint;
import net.sf.geographiclib.Geodesic;
import net.sf.geographiclib.GeodesicMask;
import net.sf.geographiclib.PolygonArea;

/**
 * 空间计算: 距离、面积、角度(输入为84坐标); 距离和面积按WGS84椭球面上的测地线计算
 */
public class Spatialcalculate {
    /**
     * WGS84 equatorial radius in metres. Only the spherical metres-to-degrees conversion uses it;
     * the geodesic calculations do not.
     */
    private static final double EARTH_RADIUS = 6378137.0;

    //------------------距离(米)
    /** 两点间距离 **/
    public static float toMeters(GeoPoint from, GeoPoint to) {
        return toMetersComplete(from, to);
    }

    /** 两次定位间的距离 **/
    public static float toMeters(Location from, Location to) {
        return (float) distance(from.getLongitude(), from.getLatitude(), to.getLongitude(), to.getLatitude());
    }

    /** 两点间测地线距离 **/
    public static float toMetersComplete(GeoPoint from, GeoPoint to) {
        // E6 values are micro-degrees, e.g. 116400000 / 1E6 = 116.4 degrees.
        return (float) distance(from.getLongitudeE6() / 1E6, from.getLatitudeE6() / 1E6,
                to.getLongitudeE6() / 1E6, to.getLatitudeE6() / 1E6);
    }

    /** 折线长度 **/
    public static float toMetersComplete(List<GeoPoint> points) {
        float length = 0;
        // The loop starts at 1 so each segment pairs a point with the one before it. A list of 0
        // or 1 points gives a length of 0.
        for (int i = 1; i < points.size(); i++) {
            length += toMetersComplete(points.get(i - 1), points.get(i));
        }
        return length;
    }

    /**
     * X is longitude and Y is latitude, matching the argument order of distance.
     */
    public static float toMetersMapPos(MapPos from84, MapPos to84) {
        return (float) distance(from84.getX(), from84.getY(), to84.getX(), to84.getY());
    }

    private static double distance(double lon1, double lat1, double lon2, double lat2) {
        // Inverse takes latitude first, so the lon/lat arguments are swapped here. Only the
        // DISTANCE mask is requested, and s12 is the geodesic length in metres.
        return Geodesic.WGS84.Inverse(lat1, lon1, lat2, lon2, GeodesicMask.DISTANCE).s12;
    }

    /** 实地距离(米)换算为该点处的纬度差(度) **/
    public static double getDistInDegree(GeoPoint geoPoint, double meters) {
        // Arc length divided by radius gives radians, e.g. 1000 m / 6378137 ≈ 0.000157 rad ≈
        // 0.00898°. The result depends only on meters.
        return Math.toDegrees(meters / EARTH_RADIUS);
    }

    /** 实地距离(米)换算为该点处墨卡托坐标上的长度 **/
    public static float getDistOnMap(GeoPoint geoPoint, float meters) {
        return getDistOnMap(new EPSG3857(), geoPoint, meters);
    }

    /** 实地距离(米)换算为该点处投影坐标上的长度 **/
    public static float getDistOnMap(Projection proj, GeoPoint geoPoint, float meters) {
        MapPos pos84 = PubDef.GeoPointToMapPos84(geoPoint);
        MapPos from = proj.fromWgs84(pos84);
        // Moves the point north by the metre distance converted to degrees of latitude, projects
        // both ends, and returns their planar separation. This is how many projection units that
        // ground distance spans at this point; in Web Mercator the value grows toward the poles.
        MapPos to = proj.fromWgs84(new MapPos(pos84.getX(), pos84.getY() + getDistInDegree(geoPoint, meters)));
        return (float) Math.hypot(to.getX() - from.getX(), to.getY() - from.getY());
    }

    //------------------面积(平方米)
    /** 椭球面多边形面积, 点串首尾可不闭合 **/
    public static float toAreaMapPos(List<MapPos> posList84) {
        // Fewer than three vertices enclose no area, so 0 is returned without building a polygon.
        if (posList84.size() < 3) {
            return 0;
        }
        // false selects a polygon rather than a polyline. The ring is closed implicitly, so the
        // first point need not be repeated at the end.
        PolygonArea polygon = new PolygonArea(Geodesic.WGS84, false);
        for (MapPos pos : posList84) {
            polygon.AddPoint(pos.getY(), pos.getX());
        }
        // Compute(reverse false, sign true) returns a signed area whose sign follows vertex order.
        // abs makes clockwise and counter-clockwise rings both positive.
        return (float) Math.abs(polygon.Compute(false, true).area);
    }

    public static double toArea(List<GeoPoint> geoPoints) {
        List<MapPos> posList = new ArrayList<>();
        for (GeoPoint geoPoint : geoPoints) {
            posList.add(PubDef.GeoPointToMapPos84(geoPoint));
        }
        return toAreaMapPos(posList);
    }

    /** WKT(84坐标)面积, 洞的面积扣除; 无法解析时为0 **/
    public static double toArea(String wkt) {
        // Any parse or computation failure is caught and returns 0. A result of 0 can therefore
        // mean either an empty shape or unreadable WKT.
        try {
            Geometry geometry = new WKTReader().read(wkt);
            double area = 0;
            for (int i = 0; i < geometry.getNumGeometries(); i++) {
                // Members of a collection that are not polygons, such as points or lines, are
                // skipped and add nothing.
                if (geometry.getGeometryN(i) instanceof Polygon) {
                    Polygon polygon = (Polygon) geometry.getGeometryN(i);
                    area += ringArea(polygon.getExteriorRing().getCoordinates());
                    for (int j = 0; j < polygon.getNumInteriorRing(); j++) {
                        // Holes are subtracted, e.g. a 100 m² exterior ring with a 20 m² interior
                        // ring gives 80.
                        area -= ringArea(polygon.getInteriorRingN(j).getCoordinates());
                    }
                }
            }
            return area;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * JTS coordinates carry x as longitude and y as latitude, which is the MapPos order
     * toAreaMapPos reads.
     */
    private static double ringArea(Coordinate[] coordinates) {
        List<MapPos> posList = new ArrayList<>();
        for (Coordinate c : coordinates) {
            posList.add(new MapPos(c.x, c.y));
        }
        return toAreaMapPos(posList);
    }

    //------------------角度(度)
    /** 方位角: 在投影平面上自北顺时针, 0~360 **/
    public static double getOrientationInDegree(Projection proj, MapPos from84, MapPos to84) {
        MapPos from = proj.fromWgs84(from84);
        MapPos to = proj.fromWgs84(to84);
        // atan2 with dx first measures from north (positive Y) toward east. For example, dx=1,
        // dy=0 gives 90°, and dx=0, dy=-1 gives 180°.
        double angle = Math.toDegrees(Math.atan2(to.getX() - from.getX(), to.getY() - from.getY()));
        // Adding 360 before the modulo maps the -180..180 range of atan2 onto 0..360, so -90
        // becomes 270.
        return (angle + 360) % 360;
    }

    /** 以center为顶点, 从first转到last的角度; clockWise为false时按逆时针计 **/
    public static double getAngleInDegree(Projection proj, MapPos center, MapPos first, MapPos last, boolean clockWise) {
        // The difference of the two bearings, wrapped into 0..360. For example, first at 350° and
        // last at 10° gives (10 - 350 + 360) % 360 = 20.
        double angle = (getOrientationInDegree(proj, center, last) - getOrientationInDegree(proj, center, first) + 360) % 360;
        // The counter-clockwise angle is the complement of the clockwise one. The extra modulo
        // keeps a 0 result at 0 instead of 360.
        return clockWise ? angle : (360 - angle) % 360;
    }

    /** 以center为顶点, 从first顺时针转到last的角度, 0~360 **/
    public static double getAngleInDegree(Projection proj, MapPos center, MapPos first, MapPos last) {
        return getAngleInDegree(proj, center, first, last, true);
    }
}
