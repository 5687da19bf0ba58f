/*
 * Stand-in for the map library's PubDef (garralin.tdtlibrary): conversions between GeoPoint and a
 * longitude/latitude MapPos (x longitude, y latitude, degrees).
 */
package garralin.tdtlibrary.util;

import com.garralin.mobile.core.MapPos;

public class PubDef {

    public static MapPos GeoPointToMapPos(GeoPoint point) {
        return new MapPos(point.getLongitudeE6() / 1E6, point.getLatitudeE6() / 1E6);
    }

    public static GeoPoint MapPosToGeoPoint(MapPos pos) {
        return new GeoPoint((int) Math.round(pos.getY() * 1E6), (int) Math.round(pos.getX() * 1E6));
    }
}
