/*
 * Runnable delivering a stored laser flag to the device's state listener, if set.
 */
package com.lanlanix.device

class DeviceLaserLambda(private val device: DeviceBase, private val enabled: Boolean): Runnable {
    override fun run() {
        device.statesListener?.onLaserStateChange(enabled)
    }
}
