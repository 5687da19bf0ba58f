package com.garralin.cloudquery_leader.bean;

/**
 * 经纬度坐标（单位：度）
 */
public class GeoCoord {
    public double lon;//经度
    public double lat;//纬度
}
