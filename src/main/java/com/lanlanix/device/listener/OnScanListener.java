/*
 * Callback that is handed a Device object found during scanning.
 */
package com.lanlanix.device.listener;

import com.lanlanix.device.Device;

/**
* @describe 设备扫描回调
*/
public interface OnScanListener {

    void onScanDevice(Device device);
}
