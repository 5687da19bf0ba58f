/*
 * Stand-in for the map library's GeoPointEx (garralin.tdtlibrary).
 */
package garralin.tdtlibrary.offline;

import garralin.tdtlibrary.util.GeoPoint;

public class GeoPointEx {

    /**
     * 经度在前，纬度在后（度）
     */
    public static GeoPoint Double2GeoPoint(double lon, double lat) {
        return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6));
    }
}
