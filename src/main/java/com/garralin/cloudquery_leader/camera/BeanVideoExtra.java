/*
 * A per-second position sample whose fields are set only through the constructor, with no setters
 * or getters. Coordinates are kept as BigDecimal, while height is a string.
 */
package com.garralin.cloudquery_leader.camera;

import java.math.BigDecimal;

/**
 * 录像时每秒记录的位置：时间(秒)、经纬度、方位角和相机高度
 */
public class BeanVideoExtra {
    private long time;
    private BigDecimal lon;
    private BigDecimal lat;
    private int azimuth;
    private String height;

    public BeanVideoExtra(long time, BigDecimal lon, BigDecimal lat, int azimuth, String height) {
        this.time = time;
        this.lon = lon;
        this.lat = lat;
        this.azimuth = azimuth;
        this.height = height;
    }
}
