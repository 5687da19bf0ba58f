/*
 * Stateless singleton with one call that returns the device serial; only SecurityException is
 * caught.
 */
package com.rennolia.xwebview

import android.os.Build

object DeviceInfo {
    /**
     * 设备序列号，无权限读取时为系统给出的 Build.SERIAL
     */
    fun getSn(): String {
        return try {
            Build.getSerial()
        } catch (e: SecurityException) {
            Build.SERIAL
        }
    }
}
