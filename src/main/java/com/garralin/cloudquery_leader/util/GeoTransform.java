/*
 * Converts Gauss-Kruger projected coordinates in metres on the CGCS2000 ellipsoid into longitude
 * and latitude in degrees. It uses the series expansion: first the footpoint latitude is found
 * from the northing, then the easting adds corrections to latitude and longitude.
 */
package com.garralin.cloudquery_leader.util;

import com.vividsolutions.jts.geom.Coordinate;

/**
 * 坐标转换（CGCS2000 椭球）
 */
public class GeoTransform {
    private static final double A = 6378137.0;
    private static final double F = 1 / 298.257222101;
    private static final double FALSE_EASTING = 500000.0;

    /**
     * 高斯-克吕格投影坐标转经纬度
     *
     * @param coordinate x 为去掉带号的横坐标（东向，含 500km 偏移），y 为纵坐标（北向），单位米
     * @param zone       带号：大于等于 24 为 3 度带（中央经线 3*带号），否则为 6 度带（中央经线 6*带号-3）
     * @return x 为经度，y 为纬度
     */
    public static Coordinate gk2Geographic(Coordinate coordinate, int zone) {
        // Zone 38 is a 3-degree zone with central meridian 114 degrees; zone 20 is read as a
        // 6-degree zone with central meridian 117 degrees.
        double lon0 = Math.toRadians(zone >= 24 ? zone * 3 : zone * 6 - 3);
        // e2 and ep2 are the first and second eccentricity squared, derived from the semi-major
        // axis A and the flattening F.
        double e2 = 2 * F - F * F;
        double ep2 = e2 / (1 - e2);
        // Removing the false easting makes x the signed distance from the central meridian.
        double x = coordinate.x - FALSE_EASTING;
        double y = coordinate.y;

        //底点纬度
        double m = y;
        // The northing is taken as meridian arc length and divided by the arc-length series factor
        // to get mu; the sin(2mu) to sin(8mu) series below turns mu into the footpoint latitude
        // phi1.
        double mu = m / (A * (1 - e2 / 4 - 3 * e2 * e2 / 64 - 5 * e2 * e2 * e2 / 256));
        double e1 = (1 - Math.sqrt(1 - e2)) / (1 + Math.sqrt(1 - e2));
        double phi1 = mu + (3 * e1 / 2 - 27 * Math.pow(e1, 3) / 32) * Math.sin(2 * mu)
                + (21 * e1 * e1 / 16 - 55 * Math.pow(e1, 4) / 32) * Math.sin(4 * mu)
                + (151 * Math.pow(e1, 3) / 96) * Math.sin(6 * mu)
                + (1097 * Math.pow(e1, 4) / 512) * Math.sin(8 * mu);

        double sin1 = Math.sin(phi1);
        double cos1 = Math.cos(phi1);
        double tan1 = Math.tan(phi1);
        double c1 = ep2 * cos1 * cos1;
        double t1 = tan1 * tan1;
        double n1 = A / Math.sqrt(1 - e2 * sin1 * sin1);
        double r1 = A * (1 - e2) / Math.pow(1 - e2 * sin1 * sin1, 1.5);
        // d is the easting over the prime-vertical radius n1; latitude and longitude are series in
        // d and stay in radians until the final conversion.
        double d = x / n1;

        double lat = phi1 - (n1 * tan1 / r1) * (d * d / 2
                - (5 + 3 * t1 + 10 * c1 - 4 * c1 * c1 - 9 * ep2) * Math.pow(d, 4) / 24
                + (61 + 90 * t1 + 298 * c1 + 45 * t1 * t1 - 252 * ep2 - 3 * c1 * c1) * Math.pow(d, 6) / 720);
        double lon = lon0 + (d - (1 + 2 * t1 + c1) * Math.pow(d, 3) / 6
                + (5 - 2 * c1 + 28 * t1 - 3 * c1 * c1 + 8 * ep2 + 24 * t1 * t1) * Math.pow(d, 5) / 120) / cos1;
        return new Coordinate(Math.toDegrees(lon), Math.toDegrees(lat));
    }
}
