/*
 * Stores a single long, x, written through setX.
 */
package com.garralin.cloudquery_leader.camera.entity;

/**
 * 拍照时手机的方位角（度）
 */
public class OrientationInfo {

    private long x;

    public void setX(long x) {
        this.x = x;
    }
}
