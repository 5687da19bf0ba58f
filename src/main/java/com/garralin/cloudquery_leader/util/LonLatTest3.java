/*
 * Runs the same iterative ellipsoid calculation as LonLatUtil.computerThatLonLat but prints its
 * results instead of returning them. From a start longitude/latitude, an azimuth in degrees and a
 * distance in metres, it prints the reverse azimuth in radians, then "lng,lat" of the end point in
 * degrees. get() runs it for a point 50 m due east of 121.62486, 29.87816. The ellipsoid constants
 * are instance fields here.
 */
package com.garralin.cloudquery_leader.util;

public class LonLatTest3 {
    //地球长半轴（米）
    private double semiMajorAxis = 6378137.0;
    //地球短半轴（米）
    private double semiMinorAxis = 6356752.3142;
    //扁率
    private double flattening = 0.0033528106643315515;
    //角度转弧度
    private double rad(double degree) {
        return degree * Math.PI / 180;
    }
    //弧度转角度
    private double deg(double rad) {
        return rad * 180 / Math.PI;
    }
    //计算点的经纬度
    public static void get(){
        LonLatTest3 test = new LonLatTest3();
        test.computerThatLonLat(121.62486, 29.87816, 90, 50);
    }

    public void computerThatLonLat(double lng, double lat, double azimuth, double distance) {
        // 角度转弧度
        double alphaF = rad(azimuth);
        double sinA = Math.sin(alphaF);
        double cosA = Math.cos(alphaF);
        //地理纬度 转 化归纬度
        double tanU1 = (1 - this.flattening) * Math.tan(rad(lat));
        double cosU1 = 1 / Math.sqrt(1 + tanU1 * tanU1);
        double sinU1 = tanU1 * cosU1;
        double sigmaF = Math.atan2(tanU1, cosA);
        double sinAlpha = cosU1 * sinA;
        double cosSqAlpha = 1 - sinAlpha * sinAlpha;
        double uSq = cosSqAlpha *
                (this.semiMajorAxis * this.semiMajorAxis - this.semiMinorAxis * this.semiMinorAxis) /
                (this.semiMinorAxis * this.semiMinorAxis);
        double A = 1 + uSq / 16384 * (4096 + uSq * (-768 + uSq * (320 - 175 * uSq)));
        double B = uSq / 1024 * (256 + uSq * (-128 + uSq * (74 - 47 * uSq)));

        double twoSigmaM = 0;
        double sinSigma = 0;
        double deltaSigma;
        double cosSigma = 0;

        double sigmaP = 2 * Math.PI;
        // sigmaP starts at 2π so the loop runs at least once; sigma, the angular distance on the
        // auxiliary sphere, is refined until two passes differ by at most 1e-12 radians.
        double sigma = distance / (this.semiMinorAxis * A);
        // 迭代直到sigma收敛
        while (Math.abs(sigma - sigmaP) > 1e-12) {
            twoSigmaM = Math.cos(2 * sigmaF + sigma);
            sinSigma = Math.sin(sigma);
            cosSigma = Math.cos(sigma);
            deltaSigma = B * sinSigma * (twoSigmaM + B / 4 *
                    (cosSigma * (-1 + 2 * twoSigmaM * twoSigmaM) - B / 6 * twoSigmaM * (-3 + 4 * sinSigma * sinSigma) * (-3 + 4 * twoSigmaM * twoSigmaM)));
            sigmaP = sigma;
            sigma = distance / (this.semiMinorAxis * A) + deltaSigma;
        }
        double tmp = sinU1 * sinSigma - cosU1 * cosSigma * cosA;
        lat = Math.atan2(sinU1 * cosSigma + cosU1 * sinSigma * cosA, (1 - this.flattening) * Math.sqrt(sinAlpha * sinAlpha + tmp * tmp));
        double lambda = Math.atan2(sinSigma * sinA, cosU1 * cosSigma - sinU1 * sinSigma * cosA);
        double C = this.flattening / 16 * cosSqAlpha * (4 + this.flattening * (4 - 3 * cosSqAlpha));
        double L = lambda - (1 - C) * this.flattening * sinAlpha *
                (sigma + C * sinSigma * (twoSigmaM + C * cosSigma * (-1 + 2 * twoSigmaM * twoSigmaM)));
        // Reverse azimuth, printed in radians without conversion through deg().
        double revAz = Math.atan2(sinAlpha, -tmp);
        System.out.println(revAz);
        // L is the longitude change in radians; lat was reassigned above to the end latitude, also
        // in radians.
        lng = lng + deg(L);
        System.out.println(lng +","+ deg(lat));
    }
}
