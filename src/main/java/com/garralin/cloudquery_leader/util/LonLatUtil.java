/*
 * Computes points on the ellipsoid defined by the semi-axis and flattening constants.
 * computerThatLonLat finds the end point from a start, an azimuth in degrees and a distance in
 * metres. calcCoverWkt calls it twice to build a closed triangular WKT polygon for a sector.
 * Coordinates are given as "lng lat" text rounded to seven decimals, the axis order WKT uses.
 */
package com.garralin.cloudquery_leader.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class LonLatUtil {
    //地球长半轴（米）
    private static final double semiMajorAxis = 6378137.0;
    //地球短半轴（米）
    private static final double semiMinorAxis = 6356752.3142;
    //扁率
    private static final double flattening = 0.0033528106643315515;

    /**
     * 角度转弧度
     */
    private static double rad(double degree) {
        return degree * Math.PI / 180;
    }

    /**
     * 弧度转角度
     */
    private static double deg(double rad) {
        return rad * 180 / Math.PI;
    }

    public static String calcCoverWkt(double lng, double lat, double azimuth, double distance, double angle) {
        double precision = Math.cos(angle / 2);
        // Each side is stretched by 1/cos(angle/2) so that, in plane terms, the chord between the
        // two ends lies at the given distance from the start; angle 60 gives cos 30° ≈ 0.866, so
        // dis ≈ 1.1547 × distance.
        double angRad = rad(angle) / 2;
        double dis = distance / Math.cos(angRad);

        double azimuth_r = azimuth - angle / 2;
        double azimuth_l = azimuth + angle / 2;
        // Edge azimuths are wrapped into 0–360: azimuth 10 with angle 60 gives right 340 and left
        // 40.
        if (azimuth_l > 360) {
            azimuth_l = azimuth_l - 360;
        }
        if (azimuth_r < 0) {
            azimuth_r = azimuth_r + 360;
        }

        //返回左右两端点经纬度 组成的多边形Wkt
        String rdistance = computerThatLonLat(lng, lat, azimuth_r, dis);
        String ldistance = computerThatLonLat(lng, lat, azimuth_l, dis);
        // The ring runs right end, left end, start, then right end again, repeating the first
        // point so the polygon is closed.
        return "POLYGON((" + rdistance + "," + ldistance + "," + lng + " " + lat + "," + rdistance + "))";
    }

    /**
     * 计算点的经纬度
     *
     * @param lng 起点经度
     * @param lat 起点纬度
     * @param azimuth 起点的方位角
     * @param distance 起点到终点的距离
     * @return 终点的经纬度
     */
    public static String computerThatLonLat(double lng, double lat, double azimuth, double distance) {
        // 角度转弧度
        double alphaF = rad(azimuth);
        double sinA = Math.sin(alphaF);
        double cosA = Math.cos(alphaF);
        //地理纬度 转 化归纬度
        double tanU1 = (1 - flattening) * Math.tan(rad(lat));
        double cosU1 = 1 / Math.sqrt(1 + tanU1 * tanU1);
        double sinU1 = tanU1 * cosU1;
        double sigmaF = Math.atan2(tanU1, cosA);
        double sinAlpha = cosU1 * sinA;
        double cosSqAlpha = 1 - sinAlpha * sinAlpha;
        double uSq = cosSqAlpha *
                (semiMajorAxis * semiMajorAxis - semiMinorAxis * semiMinorAxis) /
                (semiMinorAxis * semiMinorAxis);
        double A = 1 + uSq / 16384 * (4096 + uSq * (-768 + uSq * (320 - 175 * uSq)));
        double B = uSq / 1024 * (256 + uSq * (-128 + uSq * (74 - 47 * uSq)));

        double twoSigmaM = 0;
        double sinSigma = 0;
        double deltaSigma;
        double cosSigma = 0;

        double sigmaP = 2 * Math.PI;
        double sigma = distance / (semiMinorAxis * A);
        // 迭代直到sigma收敛
        while (Math.abs(sigma - sigmaP) > 1e-12) {
            twoSigmaM = Math.cos(2 * sigmaF + sigma);
            sinSigma = Math.sin(sigma);
            cosSigma = Math.cos(sigma);
            deltaSigma = B * sinSigma * (twoSigmaM + B / 4 *
                    (cosSigma * (-1 + 2 * twoSigmaM * twoSigmaM) - B / 6 * twoSigmaM * (-3 + 4 * sinSigma * sinSigma) * (-3 + 4 * twoSigmaM * twoSigmaM)));
            sigmaP = sigma;
            sigma = distance / (semiMinorAxis * A) + deltaSigma;
        }
        double tmp = sinU1 * sinSigma - cosU1 * cosSigma * cosA;
        lat = Math.atan2(sinU1 * cosSigma + cosU1 * sinSigma * cosA, (1 - flattening) * Math.sqrt(sinAlpha * sinAlpha + tmp * tmp));
        double lambda = Math.atan2(sinSigma * sinA, cosU1 * cosSigma - sinU1 * sinSigma * cosA);
        double C = flattening / 16 * cosSqAlpha * (4 + flattening * (4 - 3 * cosSqAlpha));
        double L = lambda - (1 - C) * flattening * sinAlpha *
                (sigma + C * sinSigma * (twoSigmaM + C * cosSigma * (-1 + 2 * twoSigmaM * twoSigmaM)));
        lng = lng + deg(L);
        // new BigDecimal(lng) rounds the exact binary value, while BigDecimal.valueOf rounds the
        // latitude's shortest decimal text; both keep seven places rounding half up, e.g.
        // 121.62537489 becomes 121.6253749.
        BigDecimal llLng = new BigDecimal(lng).setScale(7, RoundingMode.HALF_UP);
        BigDecimal llLat = BigDecimal.valueOf(deg(lat)).setScale(7, RoundingMode.HALF_UP);
        return llLng.toPlainString()+" "+llLat.toPlainString();
    }
    public static void main(String[] args) {
    }

}
