/*
 * Computes a bounding box in microdegrees over a list that may mix GeoPoint and WGS84 MapPos
 * items, converting each MapPos through PubDef first. The bounds start at inverted extremes so
 * that the first point sets all four edges.
 */
package com.garralin.cloudquery_leader.app;

import com.garralin.mobile.core.MapPos;

import java.util.List;

import garralin.tdtlibrary.util.GeoPoint;

/**
 * 点集的外包矩形(1E6倍经纬度)及其中心点, 点可为 GeoPoint 或84坐标的 MapPos
 */
public class GeoBound {
    private int mTop = Integer.MIN_VALUE;
    private int mBottom = Integer.MAX_VALUE;
    private int mLeft = Integer.MAX_VALUE;
    private int mRight = Integer.MIN_VALUE;
    public GeoPoint mGeoCenter;

    public GeoBound(List<?> points) {
        for (Object item : points) {
            // Any item that is not a MapPos is cast to GeoPoint, so an item of another type fails
            // here with ClassCastException.
            GeoPoint point = item instanceof MapPos ? PubDef.MapPos84ToGeoPoint((MapPos) item) : (GeoPoint) item;
            mTop = Math.max(mTop, point.getLatitudeE6());
            mBottom = Math.min(mBottom, point.getLatitudeE6());
            mLeft = Math.min(mLeft, point.getLongitudeE6());
            mRight = Math.max(mRight, point.getLongitudeE6());
        }
        // For an empty list the center stays null and the getters return the initial extremes; for
        // example, getTop gives Integer.MIN_VALUE. Example: latitudes 30000000 and 31000000 give a
        // center latitude of 30500000.
        if (!points.isEmpty()) {
            mGeoCenter = new GeoPoint((mTop + mBottom) / 2, (mLeft + mRight) / 2);
        }
    }

    public int getTop() {
        return mTop;
    }

    public int getBottom() {
        return mBottom;
    }

    public int getLeft() {
        return mLeft;
    }

    public int getRight() {
        return mRight;
    }
}
