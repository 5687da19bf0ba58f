/*
 * Converts a device WLocation into a GwLocation. It copies provider, longitude, latitude,
 * horizontal accuracy, time and bearing into a new platform Location, adding vertical accuracy on
 * API 26 and later. It then wraps that Location and tags its source as BeidouProbe. Null input
 * returns null.
 */
package com.garralin.cloudquery_leader.location.precise;

import android.location.Location;
import android.os.Build;

import com.garralin.cloudquery_leader.location.GwLocation;
import com.lanlanix.device.bean.WLocation;

public class LocTransUtil {
    public static GwLocation WLocationToGw(WLocation lanlanixLoc) {
        if (lanlanixLoc == null) {
            return null;
        }
        Location platformLoc = new Location(lanlanixLoc.getProvider());
        platformLoc.setLongitude(lanlanixLoc.getLongitude());
        platformLoc.setLatitude(lanlanixLoc.getLatitude());
        platformLoc.setAccuracy(lanlanixLoc.getAccuracy());
        if (Build.VERSION.SDK_INT >= 26) {
            platformLoc.setVerticalAccuracyMeters(lanlanixLoc.getVerticalAccuracyMeters());
        }
        platformLoc.setTime(lanlanixLoc.getTime());
        platformLoc.setBearing(lanlanixLoc.getBearing());

        GwLocation gwLocation = new GwLocation(platformLoc);
        gwLocation.setSource(GwLocSource.BeidouProbe);
        return gwLocation;
    }
}
