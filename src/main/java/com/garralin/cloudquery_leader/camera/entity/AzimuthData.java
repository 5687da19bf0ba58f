package com.garralin.cloudquery_leader.camera.entity;

/**
 * 拍照时手机方位角与目标方位角的差值
 */
public class AzimuthData {

    private float difAzimuth;

    public float getDifAzimuth() {
        return difAzimuth;
    }

    public void setDifAzimugh(float difAzimuth) {
        this.difAzimuth = difAzimuth;
    }
}
