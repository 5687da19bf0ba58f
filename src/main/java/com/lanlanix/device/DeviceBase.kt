/*
 * Forms the shared base for devices. It holds the listeners an app registers, the application
 * context, the coordinate system and at most one active correction source, and it stores values or
 * does nothing for most Device operations. Correction data flows from the attached DiffBase
 * through its dataListener into the abstract onDataReceived. Errors are logged and sent to the
 * location listener on a background coroutine. A device's identity is its address, so mAddress
 * must be set before the first use, and disconnect clears all shared state.
 */
package com.lanlanix.device

import android.bluetooth.BluetoothManager
import android.content.Context
import androidx.core.content.ContextCompat
import com.lanlanix.device.bean.DeviceInfo
import com.lanlanix.device.listener.DeviceStatesListener
import com.lanlanix.device.listener.NMEAListener
import com.lanlanix.device.listener.ProgressListener
import com.lanlanix.device.listener.RSSIListener
import com.lanlanix.device.listener.RTCMListener
import com.lanlanix.device.listener.SatelliteListener
import com.lanlanix.device.listener.WLocationListener
import com.lanlanix.device.uitl.LogUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONException

abstract class DeviceBase :Device {

        var locationListener: WLocationListener? = null

        var appContext: Context? = null

        var nmeaListener: NMEAListener? = null

        var rtcmA: RTCMListener? = null

        var statesListener: DeviceStatesListener? = null

        var job: Job? = null

        /**
         * 地址
         */
        lateinit var mAddress: String

        var mDeviceInfo: DeviceInfo? = null

        override fun getDeviceInfo(): DeviceInfo? = mDeviceInfo

        var mCoordinateSystem: CoordinateSystem=CoordinateSystem.WGS84

        /**
         * This is the single active correction source, and a non-null value is what makes
         * isUseCors return true.
         */
        var correction: DiffBase?=null

        var laserOpen:Boolean?=null

        override fun connect(context: Context) {
            // Any Bluetooth discovery scan that is running is stopped before connecting, and a
            // missing manager or adapter is skipped.
            ContextCompat.getSystemService(context, BluetoothManager::class.java)?.adapter?.let {
                if (it.isDiscovering) {
                    it.cancelDiscovery()
                }
            }
            // Only the application context is kept, so the device holds no reference to a
            // shorter-lived context such as an Activity.
            appContext = context.applicationContext
        }
        override fun connect(context: Context, coordinateSystem: CoordinateSystem) {
            this.mCoordinateSystem=coordinateSystem
            connect(context)
        }

        override fun closeDeviceNtrip() {

        }

        fun handleError(code: Int, message: String) {
            LogUtil.i("device error code:$code   message:$message  ")
            // Each call launches a new coroutine, so the listener is told off the caller's thread
            // and is read only when the coroutine runs.
            CoroutineScope(Dispatchers.Default).launch(Dispatchers.Default) {
                locationListener?.onError(code, message)
            }
        }

        /**
         * Keeps a single correction source. The first source is wired to onDataReceived, and its
         * heartbeat failure triggers resetAccount. A later source replaces the current one only if
         * its getType is equal or higher, and then the old source is stopped. A lower source is
         * stopped and dropped. For example, with current type 1, a new type 2 replaces it, and a
         * new type 0 is stopped.
         */
        fun attachCorrection(diffImp: DiffBase) {
            var currentListener = correction
            if(currentListener==null){
                diffImp.dataListener = {
                    onDataReceived(it)
                }
                diffImp.onHeartbeatFailure = {
                    resetAccount()
                }
                this.correction = diffImp

            }else{

                // A device limited to internal correction refuses a second source with error 2101
                // and keeps the current one.
                if (this is RtkDevice && this.internalDiffOnly ) {
                    this.handleError(2101,"设备只支持内置差分" )
                    return
                }

                if (diffImp.getType() >= currentListener.getType()) {
                    diffImp.dataListener = {
                        onDataReceived(it)
                    }
                    correction?.stop2()
                    this.correction = diffImp
                }else{
                    diffImp.stop2()
                }
            }
        }

        abstract fun onDataReceived(data: ByteArray)

        fun notifyConnectionState(connected: Boolean) {
            statesListener?.onConnectionStateChange(connected)
        }

        /**
         * Devices with matching addresses are equal, whatever their subclass. Reading mAddress
         * before it is set throws UninitializedPropertyAccessException.
         */
        override fun equals(other: Any?): Boolean {
            return other is DeviceBase && this.mAddress == other.mAddress

        }

        override fun hashCode(): Int {
            return this.mAddress.hashCode()
        }

        /**
         * Stops and drops the correction source and nulls every listener and the context, so no
         * later callback reaches the app.
         */
        override fun disconnect() {
            job?.cancel()
            job = null
            correction?.stop2()
            correction = null
            mDeviceInfo = null
            appContext = null
            locationListener = null
            statesListener = null
            nmeaListener = null
            rtcmA = null
        }

        override fun registerRTCMAListener(listener: RTCMListener) {
            rtcmA = listener
        }

        override fun setNMEAEnable(
            nmea: NMEA,
            open: Boolean
        ) {

        }

        override fun getStationLocation(): DoubleArray? {
            return correction?.stationLocation
        }

        override fun getRssi(rssiListener: RSSIListener) {
            rssiListener.onRSSIReceiver(0)
        }

        override fun isUseCors(): Boolean {
            return correction!=null
        }

        override fun registerLocationListener(listener: WLocationListener) {
            this.locationListener = listener
        }

        override fun removeRssiListener() {

        }

        override fun registerSatesListener(listener: DeviceStatesListener) {
            this.statesListener = listener

        }

        override fun setNMEAListener(listener: NMEAListener?) {
            this.nmeaListener = listener
        }

        override fun registerSatelliteListener(listener: SatelliteListener) {

        }

        override fun getCoordinateSystem() = mCoordinateSystem

        override fun isLaserOpen(): Boolean? = laserOpen

        override fun setAccount(
            ip: String,
            port: Int,
            account: String,
            password: String,
            mountPoint: String
        ) {

            // Wraps the parameters in an NtripDiff that reports errors through handleError, then
            // lets attachCorrection decide whether it becomes the active source.
            attachCorrection(NtripDiff(ip, port, account, password, mountPoint, 50, sn = null) { code, message ->
                handleError(code, message)
            })
        }

        override fun setAccountToDevice(
            ip: String,
            port: Int,
            account: String,
            password: String,
            mountPoint: String
        ) {
        }

        @Throws(JSONException::class)
        override fun updateFirmware(
            context: Context,
            progressListener: ProgressListener
        ) {

        }

    }
