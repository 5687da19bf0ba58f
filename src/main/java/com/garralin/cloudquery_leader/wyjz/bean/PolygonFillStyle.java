/*
 * Fill modes for drawing polygons: none, translucent or opaque.
 */
package com.garralin.cloudquery_leader.wyjz.bean;

public enum PolygonFillStyle {
    /**
     * 无填充
     */
    NONE,
    /**
     * 半透明
     */
    TRANSLUCENT,
    /**
     * 不透明
     */
    OPAQUE;
}
