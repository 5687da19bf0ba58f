/*
 * Converts coordinates between GCJ-02 and GPS84 through TransformUtil, for MapPos, GeoPoint and
 * plain latitude/longitude. The object-returning methods round each output to seven decimals and
 * build the result through PubDef or MapPos. The Array methods pass TransformUtil's raw array
 * straight through. Every object-taking overload returns null for null input.
 */
package com.garralin.cloudquery_leader.util;

import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.mobile.core.MapPos;

import garralin.tdtlibrary.util.GeoPoint;

import java.util.Locale;

public class GCJ02Util {

    public static MapPos gcj02ToGps84(MapPos mapPos) {
        if(mapPos == null) {
            return null;
        }
        // MapPos holds longitude in X and latitude in Y, so they are read in that order for
        // TransformUtil's (lat, lon) parameters.
        double lat = mapPos.getY();
        double lon = mapPos.getX();
        double[] data = TransformUtil.gcj02ToGps84(lat, lon);
        // Locale.US keeps the decimal separator a dot whatever the device locale, so the text can
        // be parsed back. For example, 116.39712345678 formats as 116.3971235.
        String dLat = String.format(Locale.US,"%.7f", data[1]);
        String dLon = String.format(Locale.US,"%.7f", data[0]);
        // StringUtil.getDouble parses the rounded text, with the unrounded value passed as its
        // second argument.
        return new MapPos(StringUtil.getDouble(dLat, data[1]), StringUtil.getDouble(dLon, data[0]));
    }

    public static double[] gcj02ToGps84Array(double lat, double lon) {
        return TransformUtil.gcj02ToGps84(lat, lon);
    }

    public static MapPos gps84ToGcj02(double lat, double lon) {
        double[] data = TransformUtil.gps84ToGcj02(lat, lon);
        String dLat = String.format(Locale.US,"%.7f", data[0]);
        String dLon = String.format(Locale.US,"%.7f", data[1]);
        // The rounded point is put into a GwPoint so that PubDef can turn it into a MapPos.
        PubDef.GwPoint gwPoint = new PubDef.GwPoint();
        gwPoint.dLat = StringUtil.getDouble(dLat, data[0]);
        gwPoint.dLon = StringUtil.getDouble(dLon, data[1]);
        return PubDef.GwPointToMapPos84(gwPoint);
    }

    public static MapPos gps84ToGcj02(MapPos mapPos) {
        if(mapPos == null) {
            return null;
        }
        double lat = mapPos.getY();
        double lon = mapPos.getX();
        double[] data = TransformUtil.gps84ToGcj02(lat, lon);
        String dLat = String.format(Locale.US,"%.7f", data[1]);
        String dLon = String.format(Locale.US,"%.7f", data[0]);
        return new MapPos(StringUtil.getDouble(dLat, data[1]), StringUtil.getDouble(dLon, data[0]));
    }

    public static MapPos gps84ToGcj02(GeoPoint geoPoint) {
        if(geoPoint == null) {
            return null;
        }
        // The GeoPoint is turned into a GwPoint first to get plain dLat and dLon values for
        // TransformUtil.
        PubDef.GwPoint gwPoint = PubDef.GeoPointToGwPoint(geoPoint);
        double[] data = TransformUtil.gps84ToGcj02(gwPoint.dLat, gwPoint.dLon);
        String dLat = String.format(Locale.US,"%.7f", data[0]);
        String dLon = String.format(Locale.US,"%.7f", data[1]);
        PubDef.GwPoint gwPoint1 = new PubDef.GwPoint();
        gwPoint1.dLat = StringUtil.getDouble(dLat, data[0]);
        gwPoint1.dLon = StringUtil.getDouble(dLon, data[1]);
        return PubDef.GwPointToMapPos84(gwPoint1);
    }

    public static double[] gps84ToGcj02Array(double lat, double lon) {
        return TransformUtil.gps84ToGcj02(lat, lon);
    }

    public static GeoPoint gps84ToGcj02Geo(GeoPoint geoPoint) {
        if(geoPoint == null) {
            return null;
        }
        PubDef.GwPoint gwPoint = PubDef.GeoPointToGwPoint(geoPoint);
        double[] data = TransformUtil.gps84ToGcj02(gwPoint.dLat, gwPoint.dLon);
        String dLat = String.format(Locale.US,"%.7f", data[0]);
        String dLon = String.format(Locale.US,"%.7f", data[1]);
        PubDef.GwPoint gwPoint1 = new PubDef.GwPoint();
        gwPoint1.dLat = StringUtil.getDouble(dLat, data[0]);
        gwPoint1.dLon = StringUtil.getDouble(dLon, data[1]);
        // Matches the GeoPoint overload above, except that the result is turned back into a
        // GeoPoint rather than a MapPos.
        return PubDef.GwPointToGeoPoint(gwPoint1);
    }
}
