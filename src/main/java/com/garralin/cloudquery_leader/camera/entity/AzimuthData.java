/*
 * Holds one float in a static field, so every caller shares it and the last setDifAzimugh call
 * wins.
 */
package com.garralin.cloudquery_leader.camera.entity;

/**
 * 拍照时手机方位角与目标方位角的差值，拍照界面写入，方向盘视图读取
 */
public class AzimuthData {

    private static float difAzimuth;

    public static float getDifAzimuth() {
        return difAzimuth;
    }

    public static void setDifAzimugh(float difAzimuth) {
        AzimuthData.difAzimuth = difAzimuth;
    }
}
