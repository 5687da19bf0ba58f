/*
 * Callback that receives a batch of SatelliteInfo records in one List.
 */
package com.lanlanix.device.listener;

import com.lanlanix.device.bean.SatelliteInfo;

import java.util.List;

/**
* @describe 卫星信息回调
*/
public interface SatelliteListener {

    void onReceiveSatellite(List<SatelliteInfo> infoList);
}
