/*
 * Immutable record of a satellite's tracking state: constellation letter, sync flag, per-band
 * carrier-to-noise values and three int flags, all set once by the constructor.
 */
package com.lanlanix.device.bean;

import java.util.Map;

/**
* @describe 卫星信息
*/
public class SatelliteInfo {

    /**
     * 系统：G GPS，R GLONASS，E Galileo，J QZSS，C 北斗
     */
    private final String systemName;
    private final boolean isSynchronization;
    /**
     * 频段 -> 载噪比（同频段取最大）
     */
    private final Map<String, Integer> bandMap;
    private final int isValid;
    private final int isBML;
    private final int isPP;

    public SatelliteInfo(String systemName, boolean isSynchronization, Map<String, Integer> bandMap,
                         int isValid, int isBML, int isPP) {
        this.systemName = systemName;
        this.isSynchronization = isSynchronization;
        // The map is stored by reference, so later changes made by the caller show through here.
        this.bandMap = bandMap;
        this.isValid = isValid;
        this.isBML = isBML;
        this.isPP = isPP;
    }
}
