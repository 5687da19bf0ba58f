/*
 * Stand-in for the map library's GeoPoint (garralin.tdtlibrary): a WGS84 point in millionths of a
 * degree.
 */
package garralin.tdtlibrary.util;

public class GeoPoint {
    /** 纬度，百万分之一度 */
    public int mLat;
    /** 经度，百万分之一度 */
    public int mLon;

    public GeoPoint(int latE6, int lonE6) {
        mLat = latE6;
        mLon = lonE6;
    }

    public int getLatitudeE6() {
        return mLat;
    }

    public int getLongitudeE6() {
        return mLon;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GeoPoint && ((GeoPoint) o).mLat == mLat && ((GeoPoint) o).mLon == mLon;
    }

    @Override
    public int hashCode() {
        return 31 * mLat + mLon;
    }

    @Override
    public String toString() {
        return mLat + "," + mLon;
    }
}
