// Stand-in for the Baidu location result: one fix (position, height, accuracy, speed, time and
// extras) and the kind of network that gave it.
package com.baidu.location;

import android.os.Bundle;

public class BDLocation {

    private double latitude;
    private double longitude;
    private double altitude;
    private float radius;
    private float speed;
    private long time;
    private String networkLocationType;
    private Bundle extraInfo;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public float getRadius() {
        return radius;
    }

    public float getSpeed() {
        return speed;
    }

    public long getTime() {
        return time;
    }

    public String getNetworkLocationType() {
        return networkLocationType;
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }
}
