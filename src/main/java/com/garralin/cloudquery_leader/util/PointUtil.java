/*
 * Finds the center of a point set by averaging coordinates, either as E6 integer GeoPoints or as
 * MapPos points averaged in a projection's plane and returned in WGS84.
 */
package com.garralin.cloudquery_leader.util;

import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.projections.Projection;

import garralin.tdtlibrary.util.GeoPoint;

import java.util.List;

public class PointUtil {

    /**
     * 求点集的中心点（经纬度分别取平均值）
     * @param pts 点集
     * @return 中心点，点集为空时返回null
     */
    public static GeoPoint getCenterGeoPos(List<GeoPoint> pts) {
        if (pts == null || pts.size() == 0){
            return null;
        }
        double maxLat = 0;
        double minLng = 0;
        for (GeoPoint pt : pts) {
            minLng += pt.getLongitudeE6();
            maxLat += pt.getLatitudeE6();
        }
        // Sums are kept in double to avoid int overflow; the int cast then truncates toward zero,
        // for example (30000000 + 30000001) / 2 = 30000000.5 becomes 30000000.
        maxLat = maxLat / pts.size();
        minLng = minLng / pts.size();

        return new GeoPoint((int)maxLat, (int)minLng);
    }

    public static MapPos getCenterPosWgs84(Projection projection, List<MapPos> pts){
        if (pts == null || pts.size() == 0){
            return null;
        }
        double maxLat = 0;
        double minLng = 0;
        for (MapPos pt : pts) {
            // Each point is converted with fromWgs84 and the plane coordinates are averaged, so
            // the center is a mean in projected units, converted back by toWgs84.
            MapPos mapPos = projection.fromWgs84(pt);
            minLng += mapPos.getX();
            maxLat += mapPos.getY();
        }
        return projection.toWgs84(new MapPos(minLng/pts.size(), maxLat/pts.size()));
    }

    /**
     * 点集中心点的WGS84坐标串"经度,纬度"，点集为空时返回空串
     */
    public static String getCenterCoorWgs84String(Projection projection, List<MapPos> pts){
        MapPos center = getCenterPosWgs84(projection, pts);
        return center == null ? "" : center.getX() + "," + center.getY();
    }

}
