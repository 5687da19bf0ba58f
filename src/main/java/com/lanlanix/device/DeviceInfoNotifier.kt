package com.lanlanix.device

import com.lanlanix.device.bean.DeviceInfo

/**
 * 设备信息通知器
 *
 * @property device 设备对象
 * @property info 设备信息
 * @constructor 创建一个设备信息通知器
 */
class DeviceInfoNotifier(private val device: DeviceBase, private val info: DeviceInfo) {
    fun notifyInfoChange() {
        // Nothing happens if no states listener is registered.
        device.statesListener?.onDeviceInfoChange(info)
    }
}
