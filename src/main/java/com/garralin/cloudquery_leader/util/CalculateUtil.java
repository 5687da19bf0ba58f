/*
 * Geometry helpers for drawing shapes. Each finds a new WGS84 point from existing points plus
 * distances in meters: one turns a direction by an angle, the other intersects two distance
 * circles. The first works in the supplied map projection and corrects its step by measuring real
 * meters. The second works on a flat local east/north plane around the first point, using a
 * spherical earth radius.
 */
package com.garralin.cloudquery_leader.util;

import com.garralin.cloudquery_leader.app.Spatialcalculate;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.projections.Projection;

/**
 * 绘制图形时按边长、角度推算新点，坐标均为 84 坐标，长度单位为米
 */
public class CalculateUtil {
    /**
     * Earth radius in meters, used to convert between degrees and meters on the local plane.
     */
    private static final double EARTH_RADIUS = 6378137.0;

    /**
     * 以 vertex 为顶点，从 vertex 指向 from 的方向在投影平面上顺时针转 angle 度，
     * 沿该方向量出 length 米得到的点；无法计算时返回 null
     */
    public static MapPos twoPosAndAngleInDeg(MapPos from, MapPos vertex, double angle, double length, Projection proj) {
        if (from == null || vertex == null || proj == null) {
            return null;
        }
        // The direction of vertex->from plus the turn angle. sin gives the x component and cos the
        // y component, so angles are measured clockwise from the projected y axis.
        double theta = Math.toRadians(Spatialcalculate.getOrientationInDegree(proj, vertex, from) + angle);
        double dx = Math.sin(theta);
        double dy = Math.cos(theta);
        // Stepping is done in projected coordinates, starting from the vertex.
        MapPos start = proj.fromWgs84(vertex);
        //先用很短的一段求出该方向上每个投影单位对应的米数，再按比例修正两次
        double step = 1e-6;
        // Example: if a step of 1e-6 measures 0.1 m and length is 50, the next step is 1e-6*50/0.1
        // = 5e-4. The later rounds absorb the projection's nonlinearity over the longer distance.
        for (int i = 0; i < 3; i++) {
            double meters = Spatialcalculate.toMetersMapPos(vertex,
                    proj.toWgs84(new MapPos(start.getX() + dx * step, start.getY() + dy * step)));
            // A zero or negative measured distance would make the scale factor meaningless, so the
            // method gives up and returns null.
            if (meters <= 0) {
                return null;
            }
            step = step * length / meters;
        }
        return proj.toWgs84(new MapPos(start.getX() + dx * step, start.getY() + dy * step));
    }

    /**
     * 到 pos1 距离 length1、到 pos2 距离 length2 的点。两个交点中取离 orientation 近的一个；
     * 两圆不相交时返回 null。在 pos1 处的局部平面上按米计算。
     */
    public static MapPos twoPosAndTwoLengthAndOriention(MapPos pos1, MapPos pos2, double length1, double length2,
                                                      Projection proj, MapPos orientation) {
        if (pos1 == null || pos2 == null || proj == null) {
            return null;
        }
        // Latitude of pos1 in radians. It fixes the east-west meter scale for the whole local
        // plane.
        double lat0 = Math.toRadians(pos1.getY());
        double[] p2 = toLocal(pos1, pos2, lat0);
        double d = Math.hypot(p2[0], p2[1]);
        // There is no solution when the points coincide, are farther apart than both lengths
        // combined, or one circle lies inside the other. Example: d=10 with lengths 3 and 4 gives
        // 10>7, so null.
        if (d == 0 || d > length1 + length2 || d < Math.abs(length1 - length2)) {
            return null;
        }
        //沿 pos1->pos2 方向的投影长度与垂直方向的偏移
        double a = (length1 * length1 - length2 * length2 + d * d) / (2 * d);
        // Taking the max with 0 stops a tiny negative value from rounding when the circles just
        // touch; h is then 0 and both candidates coincide.
        double h = Math.sqrt(Math.max(0, length1 * length1 - a * a));
        double ux = p2[0] / d;
        double uy = p2[1] / d;
        double mx = a * ux;
        double my = a * uy;
        // The candidates lie h meters to either side of the foot point along the perpendicular
        // (-uy, ux). Example: pos2 10 m east with lengths 6 and 8 gives a=(36-64+100)/20=3.6 and
        // h=4.8, so c1=(3.6,4.8) to the north and c2=(3.6,-4.8) to the south.
        double[] c1 = {mx - h * uy, my + h * ux};
        double[] c2 = {mx + h * uy, my - h * ux};
        // Without an orientation point the first candidate is used, which lies to the left of the
        // direction pos1->pos2.
        double[] chosen = c1;
        if (orientation != null) {
            double[] o = toLocal(pos1, orientation, lat0);
            if (Math.hypot(c2[0] - o[0], c2[1] - o[1]) < Math.hypot(c1[0] - o[0], c1[1] - o[1])) {
                chosen = c2;
            }
        }
        // Converts local meters back to degrees with the same radius and pos1 latitude scale that
        // toLocal uses.
        double lat = pos1.getY() + Math.toDegrees(chosen[1] / EARTH_RADIUS);
        double lon = pos1.getX() + Math.toDegrees(chosen[0] / (EARTH_RADIUS * Math.cos(lat0)));
        return new MapPos(lon, lat);
    }

    //pos 相对 origin 的东、北向米数
    private static double[] toLocal(MapPos origin, MapPos pos, double lat0) {
        // Equirectangular approximation: the east-west distance per degree shrinks by the cosine
        // of the reference latitude.
        double x = Math.toRadians(pos.getX() - origin.getX()) * EARTH_RADIUS * Math.cos(lat0);
        double y = Math.toRadians(pos.getY() - origin.getY()) * EARTH_RADIUS;
        return new double[]{x, y};
    }
}
