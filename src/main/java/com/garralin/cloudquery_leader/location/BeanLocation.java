/*
 * Mutable holder for one position fix and its receiver details, such as satellites, dilution,
 * precision and signal status, with helpers for distance and bearing. The helpers build throwaway
 * android.location.Location objects from lat and lng only and delegate to the platform, so
 * altitude and every other field play no part in them. Fields are package-private, so classes in
 * this package can read and write them without the accessors.
 */
package com.garralin.cloudquery_leader.location;

import android.location.Location;

import com.garralin.cloudquery_leader.view.Signal;

import garralin.tdtlibrary.offline.GeoPointEx;
import garralin.tdtlibrary.util.GeoPoint;

public class BeanLocation {

    /**纬度(正北负南)*/
    double lat;
    /**经度(正东负西)*/
    double lng;
    /**高度*/
    String height;
    /**海拔高度*/
    String MSL;
    /**速度*/
    double speed;
    float bearing;
    /**定位精度*/
    float Accuracy;
    String provider;
    long time;
    /**
     * 首次定位用时
     */
    String TTFF;
    double altitude;

    String satelliteNum;//卫星数量
    int locationType;
    /**
     * pdop and hVDop are held as text, unlike the float hPrecision and vPrecision below.
     */
    String pdop,hVDop;
    float hPrecision,vPrecision;
    String speedPrecision;//速度精度
    String bearingPrecision;//方向精度
    /**
     * Returns the initial bearing from this point to dest, in degrees east of true north within
     * -180 to 180. The "gps" provider name given to src has no effect on the result.
     */
    public float bearingTo(Location dest) {
        Location src = new Location("gps");
        src.setLongitude(lng);
        src.setLatitude(lat);
        return src.bearingTo(dest);

    }

    /**
     * Works like bearingTo(Location), but dest is also rebuilt from its lat and lng, so its other
     * fields are ignored. dest must not be null.
     */
    public float bearingTo(BeanLocation dest) {
        Location src = new Location("gps");
        src.setLongitude(lng);
        src.setLatitude(lat);

        Location dest2 = new Location("gps");
        dest2.setLongitude(dest.lng);
        dest2.setLatitude(dest.lat);

        return src.bearingTo(dest2);
    }



    /**
     * Distance in metres on the WGS84 ellipsoid, as computed by Location.distanceTo from this
     * point's lat and lng.
     */
    public float distanceTo(Location dest) {
        Location src = new Location("gps");
        src.setLongitude(lng);
        src.setLatitude(lat);
        return src.distanceTo(dest);

    }


    /**
     * Both ends are rebuilt from lat and lng only, so neither altitude nor accuracy affects the
     * metres returned.
     */
    public float distanceTo(BeanLocation dest) {
        Location src = new Location("gps");
        src.setLongitude(lng);
        src.setLatitude(lat);
        Location dest2 = new Location("gps");
        dest2.setLongitude(dest.lng);
        dest2.setLatitude(dest.lat);
        return src.distanceTo(dest2);

    }


    public float getAccuracy() {
        return Accuracy;
    }


    public void setAccuracy(float accuracy) {
        Accuracy = accuracy;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }


    public float getBearing() {
        return bearing;
    }

    public void setBearing(float bearing) {
        this.bearing = bearing;
    }

    public String getBearingPrecision() {
        return bearingPrecision;
    }

    public void setBearingPrecision(String bearingPrecision) {
        this.bearingPrecision = bearingPrecision;
    }

    /**
     * Returns null when either coordinate is exactly 0, treating that as no fix. The conversion
     * takes longitude first, then latitude.
     */
    public GeoPoint getGeoLocationPoint(){
        if(lat!=0&&lng!=0)
            return GeoPointEx.Double2GeoPoint(lng,lat);
        return null;

    }


    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }


    public double getSpeed() {
        return speed;
    }

    public String getSpeedPrecision() {
        return speedPrecision;
    }

    public void setSpeedPrecision(String speedPrecision) {
        this.speedPrecision = speedPrecision;
    }

    public String getSatelliteNum() {
        return satelliteNum;
    }

    public void setSatelliteNum(String satelliteNum) {
        this.satelliteNum = satelliteNum;
    }

    public String getPdop() {
        return pdop;
    }

    public void setPdop(String pdop) {
        this.pdop = pdop;
    }

    public void sethVDop(String hVDop) {
        this.hVDop = hVDop;
    }

    public String gethVDop() {
        return hVDop;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public Signal.SignalStatus getStatus() {
        return status;
    }

    public void setStatus(Signal.SignalStatus status) {
        this.status = status;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }


    public int getLocationType() {
        return locationType;
    }

    public void setLocationType(int locationType) {
        this.locationType = locationType;
    }


    public float gethPrecision() {
        return hPrecision;
    }

    public void sethPrecision(float hPrecision) {
        this.hPrecision = hPrecision;
    }

    public float getvPrecision() {
        return vPrecision;
    }

    public void setvPrecision(float vPrecision) {
        this.vPrecision = vPrecision;
    }


    public void setMSL(String MSL) {
        this.MSL = MSL;
    }

    public String getMSL() {
        return MSL;
    }

    /**
     * Starts as STATUS_WEEK for every new instance until setStatus is called.
     */
    Signal.SignalStatus status= Signal.SignalStatus.STATUS_WEEK;

    public String getTTFF() {
        return TTFF;
    }

    public void setTTFF(String TTFF) {
        this.TTFF = TTFF;
    }

    /**
     * 设备状态标识
     */
    int lanlaNixStatus = 0;

    public int getLanlaNixStatus() {
        return lanlaNixStatus;
    }

    public void setLanlaNixStatus(int lanlaNixStatus) {
        this.lanlaNixStatus = lanlaNixStatus;
    }

}
