package com.lanlanix.device;

/**
* @describe 坐标系
*/
public enum CoordinateSystem {
    /**
     * The chosen value is passed to Device.connect or setCoordinateSystem.
     */
    WGS84, CGCS2000
}
