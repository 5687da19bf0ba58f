/*
 * Every public call is routed into JniImp.INSTANCE through one daemon worker thread, and the
 * caller is blocked until that native call finishes. Because there is only one thread, calls from
 * different callers run one at a time, in the order they arrive. getFixData, getFixDataList and
 * injectData drop any buffer of 1500 bytes or more before it reaches the native side. fixDataSize
 * is a shared mutable value that getFixDataList reads each time it is called. getRTCMType is the
 * exception: it calls the native side directly on the caller's thread.
 */
package com.lanlanix.device

import android.util.Log
import com.lanlanix.device.listener.DeviceListener
import java.util.concurrent.Executors
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.runBlocking

object Jni {
    /**
     * The single thread is what keeps native calls from overlapping. Because the thread is a
     * daemon, it does not keep the process alive.
     */
    @JvmField
    val dispatcher: ExecutorCoroutineDispatcher = Executors.newSingleThreadExecutor { r ->
        Thread(r, "LanlanixThread")
            .apply {
                isDaemon = true
            }
    }.asCoroutineDispatcher()

    /**
     * Runs [block] on the single worker thread and blocks the caller until it is done.
     */
    @JvmStatic
    fun runInScope(block: () -> Unit) {
        // Do not call this from code already running on the worker thread. That thread would block
        // here, so the inner block could never run.
        runBlocking(dispatcher) { block() }
    }

    fun setDeviceId(sn: String, id: String) {
        runInScope { JniImp.INSTANCE.setDeviceId(sn, id) }
    }

    fun setDeviceCallback(listener: DeviceListener) {
        runInScope { JniImp.INSTANCE.setDeviceCallback(listener) }
    }

    fun removeListener() {
        runInScope { JniImp.INSTANCE.removeListener() }
    }

    fun setLaserStatus(enable: Boolean) {
        runInScope { JniImp.INSTANCE.setLaserStatus(enable) }
    }

    fun setRate(str: String) {
        // The string is encoded with Kotlin's default toByteArray charset, which is UTF-8.
        runInScope { JniImp.INSTANCE.setRateStr(str.toByteArray()) }
    }

    fun setRate(id: Int, rate: Boolean) {
        runInScope { JniImp.INSTANCE.setRate(id, rate) }
    }

    fun setIMURate(rate: Int) {
        runInScope { JniImp.INSTANCE.setIMURate(rate) }
    }

    fun setSFRRate(rate: Int) {
        runInScope { JniImp.INSTANCE.setSFRRate(rate) }
    }

    fun setMxRate(rate: Int) {
        runInScope { JniImp.INSTANCE.setMXRate(rate) }
    }

    fun setNMEAEnable(nmeaStr: String, enable: Boolean) {
        runInScope { JniImp.INSTANCE.setNMEAEnable(nmeaStr, enable) }
    }

    @JvmField
    var fixDataSize: Int = 210

    fun getFixData(byteArray: ByteArray, block: (ByteArray) -> Unit) {
        // Sizes up to 1499 bytes are passed on. A 1500-byte buffer is logged and returned without
        // calling native code or block.
        if (byteArray.size >= 1500) {
            Log.i("TAG", "getFixData: 删除大于${byteArray.size}=================================")
            return
        }
        runInScope {
            // block runs on the worker thread, and only when the native result is non-null. The
            // caller returns only after block finishes.
            JniImp.INSTANCE.getFixData(byteArray)?.let { block(it) }
        }
    }

    fun getFixDataList(byteArray: ByteArray, block: (List<ByteArray>) -> Unit) {
        if (byteArray.size >= 1500) {
            Log.i("TAG", "getFixData: 删除大于${byteArray.size}=================================")
            return
        }
        runInScope {
            // The size is read at call time, so a setFixDataSize call made before this one takes
            // effect.
            JniImp.INSTANCE.getFixDataList(byteArray, getFixDataSize())?.let { block(it) }
        }
    }

    fun injectData(byteArray: ByteArray) {
        if (byteArray.size >= 1500) {
            // This is the same 1500-byte limit, but oversized input is dropped without logging.
            return
        }
        runInScope { JniImp.INSTANCE.injectData(byteArray) }
    }

    /**
     * @param rtcmType RTCMType
     */
    fun setRTCMStatus(rtcmType: Int, enable: Boolean) {
        runInScope { JniImp.INSTANCE.setRTCMStatus(rtcmType, enable) }
    }

    /**
     * @param ip ntrip ip
     * @param mountPoint ntrip server mountpoint
     * @param account account
     */
    fun setNtripConfig(
        ip: String,
        port: Int,
        mountPoint: String,
        account: String,
        pwd: Int,
    ) {
        runInScope { JniImp.INSTANCE.setNtripConfig(ip, port, mountPoint, account, pwd) }
    }

    /**
     * closes the device ntrip service
     */
    fun closeDeviceNtrip() {
        runInScope { JniImp.INSTANCE.closeDeviceNtrip() }
    }

    fun startBDPA(
        appKey: String,
        appSecret: String,
        deviceId: String,
        deviceType: String,
        rootDir: String,
        logLevel: Int,
        logDir: String,
        socketDir: String,
        useHighPrecisionPositioning: Boolean,
    ) {
        runInScope {
            JniImp.INSTANCE.startBDPA(
                appKey, appSecret, deviceId, deviceType,
                rootDir, logLevel, logDir, socketDir, useHighPrecisionPositioning
            )
        }
    }

    fun getFixDataSize(): Int {
        return fixDataSize
    }

    fun setFixDataSize(size: Int) {
        fixDataSize = size
    }

    fun getRTCMType(data: ByteArray): IntArray? {
        // This runs on the caller's thread, so it can overlap with native calls in progress on the
        // worker thread.
        return JniImp.INSTANCE.getRTCMType(data)
    }

    fun injectEphemeris(
        data: ByteArray,
        dataIn: Long,
        x: Double,
        y: Double,
        z: Double,
        type: String,
    ) {
        runInScope { JniImp.INSTANCE.injectEphemeris(data, dataIn, x, y, z, type) }
    }

    fun injectFixData(byteArray: ByteArray) {
        // Unlike injectData, this call has no size check.
        runInScope { JniImp.INSTANCE.injectFixData(byteArray) }
    }

}
