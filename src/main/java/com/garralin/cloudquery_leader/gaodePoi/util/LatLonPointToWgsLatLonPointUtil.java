/*
 * Wraps TransformUtil.gcj02ToGps84 so that it returns an AMap LatLonPoint.
 */
package com.garralin.cloudquery_leader.gaodePoi.util;

import com.amap.api.services.core.LatLonPoint;
import com.garralin.cloudquery_leader.util.TransformUtil;

/**
 * 高德搜索结果坐标（GCJ-02）转为 WGS84
 */
public class LatLonPointToWgsLatLonPointUtil {

    public static LatLonPoint toGPSPoint(double latitude, double longitude) {
        // Index 0 is read as latitude and index 1 as longitude, matching LatLonPoint's argument
        // order.
        double[] wgs = TransformUtil.gcj02ToGps84(latitude, longitude);
        return new LatLonPoint(wgs[0], wgs[1]);
    }
}
