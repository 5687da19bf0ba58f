/*
 * Runnable handing one stored location to the device's location listener, skipped when none is
 * set.
 */
package com.lanlanix.device

import com.lanlanix.device.bean.WLocation

class DeviceLocationLambda(private val device: DeviceBase, private val location: WLocation) :
    Runnable {
    override fun run() {
        device.locationListener?.onReceiveLocation(location)
    }
}
