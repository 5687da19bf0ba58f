/*
 * Converts latitude/longitude pairs among WGS-84, GCJ-02 and BD-09, and every array-returning
 * method gives a new two-element array ordered latitude then longitude. WGS-84 to GCJ-02 adds a
 * polynomial-and-sine offset from transformLat and transformLon, scaled into degrees with the
 * ellipsoid constants. delta computes that same offset but returns zero outside the outOfChina
 * box, and gps84ToGcj02 and gcj02ToGps84 add or subtract it. BD-09 and GCJ-02 differ by a small
 * rotation and scaling plus a fixed shift, and wgs2Bd chains Wgs2Gcj with Gcj2Bd.
 */
package com.garralin.cloudquery_leader.util;

/**
 * 坐标系转换工具类
 * 百度地图	BD-09
 * 谷歌地图	WGS-84
 * 高德地图	GCJ-02
 * <p>
 * GCJ-02转WGS-84						gcj02ToGps84
 * GCJ-02转BD-09						Gcj2Bd
 * WGS-84转GCJ-02						Wgs2Gcj / gps84ToGcj02
 * WGS-84转BD-09						wgs2Bd
 * BD-09转GCJ-02						bd2Gcj
 */

public class TransformUtil {
    /**
     * 长半轴
     */
    private static double semiMajorAxis = 6378245.0;
    /**
     * 偏心率平方
     */
    private static double eccentricitySquared = 0.00669342162296594323;
    private static double Pi = 3.14159265358979324;

    /**
     * 百度地图转高德地图
     */
    public static double[] bd2Gcj(double lat, double lon) {
        // Reverses Gcj2Bd. The fixed shift is removed first, then the radius and angle corrections
        // are subtracted instead of added. Those corrections are evaluated at the shifted BD-09
        // point, so the result approximates the GCJ-02 point rather than inverting Gcj2Bd exactly.
        double x = lon - 0.0065, y = lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * XPi);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * XPi);
        lon = z * Math.cos(theta);
        lat = z * Math.sin(theta);
        return new double[]{lat, lon};
    }

    public static double[] wgs2Bd(double lat, double lon) {
        // The intermediate GCJ-02 value comes from Wgs2Gcj, which has no outOfChina check, so
        // coordinates anywhere receive the offset.
        double[] gcj = Wgs2Gcj(lat, lon);
        gcj = Gcj2Bd(gcj[0], gcj[1]);
        return gcj;
    }

    public static double[] Gcj2Bd(double lat, double lon) {
        double x = lon, y = lat;
        // Treats lon as x and lat as y, nudges the polar radius by a sine of y and the angle by a
        // cosine of x, both scaled by XPi, then adds the fixed shift.
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * XPi);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * XPi);
        lon = z * Math.cos(theta) + 0.0065;
        lat = z * Math.sin(theta) + 0.006;
        return new double[]{lat, lon};
    }

    /**
     * Equals π·3000/180, about 52.36, and only the BD-09 methods read it. As a static field it is
     * set before any of them can run, even though it is declared after them.
     */
    public static double XPi = 3.14159265358979324 * 3000.0 / 180.0;

    /**
     * WGS-84 to GCJ-02
     */
    public static double[] Wgs2Gcj(double lat, double lon) {
        // Offsets are computed in a frame centred on longitude 105, latitude 35; for example, lat
        // 39.9, lon 116.4 gives x = 11.4, y = 4.9.
        double dLat = transformLat(lon - 105.0, lat - 35.0);
        double dLon = transformLon(lon - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * Pi;
        double magic = Math.sin(radLat);
        // magic becomes 1 − e²·sin²(lat). The next lines divide the offsets by the meridian radius
        // a(1−e²)/magic^1.5 and by the parallel radius a·cos(lat)/√magic, each times π/180, which
        // turns them into degrees.
        magic = 1 - eccentricitySquared * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((semiMajorAxis * (1 - eccentricitySquared)) / (magic * sqrtMagic) * Pi);
        dLon = (dLon * 180.0) / (semiMajorAxis / sqrtMagic * Math.cos(radLat) * Pi);
        double mgLat = lat + dLat;
        double mgLon = lon + dLon;
        return new double[]{mgLat, mgLon};
    }


    /**
     * 计算偏移量，国外坐标不做偏移
     *
     * @param wgLat WGS-84
     * @param wgLon WGS-84
     */
    public static double[] delta(double wgLat, double wgLon) {
        // Outside the box the offset is zero, so gcj02ToGps84 and gps84ToGcj02 return their input
        // unchanged there.
        if (outOfChina(wgLat, wgLon)) {
            return new double[]{0.0, 0.0};
        }
        double dLat = transformLat(wgLon - 105.0, wgLat - 35.0);
        double dLon = transformLon(wgLon - 105.0, wgLat - 35.0);
        double radLat = wgLat / 180.0 * Pi;
        double magic = Math.sin(radLat);
        magic = 1 - eccentricitySquared * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((semiMajorAxis * (1 - eccentricitySquared)) / (magic * sqrtMagic) * Pi);
        dLon = (dLon * 180.0) / (semiMajorAxis / sqrtMagic * Math.cos(radLat) * Pi);
        return new double[]{dLat, dLon};
    }

    /**
     * GCJ-02 to WGS-84
     */
    public static double[] gcj02ToGps84(double gcjLat, double gcjLon) {
        // The offset is evaluated at the GCJ-02 point itself and subtracted once, so the result
        // approximates the WGS-84 point rather than exactly inverting gps84ToGcj02.
        double[] d = delta(gcjLat, gcjLon);
        return new double[]{gcjLat - d[0], gcjLon - d[1]};
    }

    /**
     * WGS-84 to GCJ-02
     */
    public static double[] gps84ToGcj02(double wgLat, double wgLon) {
        double[] d = delta(wgLat, wgLon);
        return new double[]{wgLat + d[0], wgLon + d[1]};
    }

    /**
     * 判断是否在国内，不在国内则不做偏移
     */
    public static boolean outOfChina(double lat, double lon) {
        // A plain latitude/longitude rectangle: lat 39.9, lon 116.4 is inside, while lon 140.0 is
        // outside because it exceeds 137.8347.
        return lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }

    private static double transformLat(double x, double y) {
        // A polynomial in x and y plus three sine groups, each scaled by 2/3, where x and y are
        // the shifted coordinates from the callers. Math.abs keeps sqrt defined for points west of
        // longitude 105.
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Pi) + 20.0 * Math.sin(2.0 * x * Pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * Pi) + 40.0 * Math.sin(y / 3.0 * Pi)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * Pi) + 320 * Math.sin(y * Pi / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLon(double x, double y) {
        // Has the same shape as transformLat but different coefficients, and its last two sine
        // groups use x where transformLat uses y.
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Pi) + 20.0 * Math.sin(2.0 * x * Pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * Pi) + 40.0 * Math.sin(x / 3.0 * Pi)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * Pi) + 300.0 * Math.sin(x / 30.0 * Pi)) * 2.0 / 3.0;
        return ret;
    }

}
