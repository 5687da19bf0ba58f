/*
 * Passes one fixed NTRIP account to the device's states listener, and does nothing while no
 * listener is registered.
 */
package com.lanlanix.device

import com.lanlanix.device.bean.DeviceNtripAccount

/**
 * 账户通知类，用于将设备账户通知传达给对应的设备状态监听器。
 */
class DeviceAccountNotifier(private val device: DeviceBase, private val account: DeviceNtripAccount) {
    fun notifyAccountChange() {
        device.statesListener?.onDeviceAccountChange(account)
    }
}
