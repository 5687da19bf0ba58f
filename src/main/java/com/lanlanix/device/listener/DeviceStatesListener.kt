package com.lanlanix.device.listener

import com.lanlanix.device.bean.DeviceInfo
import com.lanlanix.device.bean.DeviceNtripAccount

/**
 * Description       :设备状态监听
 */
abstract class DeviceStatesListener {

    /**
     * 设备蓝牙连接状态
     */
    open fun onConnectionStateChange(isConnect: Boolean) {}

    /**
     * 设备服务状态改变
     */
    open fun onDeviceInfoChange(deviceInfo: DeviceInfo) {}

    /**
     * 激光类设备激光状态改变
     */
    open fun onLaserStateChange(isOpen: Boolean) {}

    /**
     * 设备Ntrip账号改变
     */
    open fun onDeviceAccountChange(account: DeviceNtripAccount) {}
}
