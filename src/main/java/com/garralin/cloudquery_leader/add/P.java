/*
 * Mutable point whose public x and y fields Segments_Intersect reads directly.
 */
package com.garralin.cloudquery_leader.add;

/**
 * 平面上的点（经纬度，单位：度），供线段相交检测使用
 */
public class P {
    public double x;
    public double y;

    public P(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
