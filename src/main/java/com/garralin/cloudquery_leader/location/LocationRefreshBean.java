/*
 * A value holder for one location fix. All four fields are public and final, set once in the
 * constructor and never changed.
 */
package com.garralin.cloudquery_leader.location;

/**
 * 一次定位结果（WGS84）：纬度、经度、精度（米）与定位来源类型
 */
public class LocationRefreshBean {
    public final double latitude;
    public final double longitude;
    public final float accuracy;
    public final int locationType;

    public LocationRefreshBean(double latitude, double longitude, float accuracy, int locationType) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.locationType = locationType;
    }
}
