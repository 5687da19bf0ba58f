/*
 * Turns decoded device callbacks into state on an RtkDevice and into calls to the app's listeners.
 * Raw satellite arrays become SatelliteInfo objects. IMU samples and battery level are cached on
 * the device and later merged into each WLocation, and encoded account data becomes a
 * DeviceNtripAccount. Listener and notifier calls are launched on the Main dispatcher, while the
 * account lookup after device info runs on IO first. A location carries IMU and battery values
 * only if onIMUReceive and onBatteryInfoReceive ran before onLocationReceive; otherwise it gets
 * whatever the device fields hold.
 */
package com.lanlanix.device

import android.location.Location
import android.util.Log
import com.lanlanix.device.bean.DeviceInfo
import com.lanlanix.device.bean.DeviceNtripAccount
import com.lanlanix.device.bean.SatelliteInfo
import com.lanlanix.device.bean.WLocation
import com.lanlanix.device.listener.DeviceListener
import com.lanlanix.device.uitl.EphemerisUtil
import com.lanlanix.device.uitl.LogUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.launch
import kotlin.math.max

/**
 * Holds the device whose fields it writes and whose listeners it calls, plus an optional location
 * passed to the ephemeris request.
 */
internal class DecodeDeviceListener(
    private val decodeDevice: RtkDevice,
    private val location: Location?
) : DeviceListener {
    override fun onSatelliteReceive(satelliteList: MutableList<IntArray>) {
        // With no satellite listener the parsing below is skipped, since that listener is the only
        // consumer of its result.
        if (decodeDevice.satelliteListener == null) {
            return
        }
        // Each array holds system, count n, sync, valid, BML, PP, then n signal values and n band
        // codes, so arrays of any other size are dropped. For n = 2 the size must be 10, with
        // signals at 6 and 7 and codes at 8 and 9.
        val satelliteInfoList = satelliteList.filter {
            it.size == (it[1] * 2 + 6)
        }.map {
            // An unlisted system code gives an empty name.
            val systemName = when (it[0]) {
                0 -> {
                    "G"
                }

                1 -> {
                    "R"
                }

                2 -> {
                    "E"
                }

                3 -> {
                    "J"
                }

                4 -> {
                    "C"
                }

                else -> {
                    ""
                }
            }
            // Any positive value counts as synchronized, and the next three flags are passed on as
            // raw integers.
            val isSynchronization = it[2] > 0;
            val isValid = it[3];
            val isBML = it[4];
            val isPP = it[5];

            val bandMap = mutableMapOf<String, Int>()
            // it[1] signal values start at index 6, followed by the same number of band codes
            val cnmc = mutableListOf<Int>()
            repeat(it[1]) { index ->
                cnmc.add(it[index + 6 + it[1]])
            }
            // Each branch maps band codes to a band name for its system and keeps the largest
            // signal value seen for that band. For system 0 with codes 1 and 2 and values 40 and
            // 45, both fall under L1, and L1 ends as 45. Codes outside a branch's table share the
            // UNKNOW key.
            when (it[0]) {
                0 -> {
                    repeat(it[1]) { index ->
                        val band = when (cnmc[index]) {
                            1, 2, 3 -> {
                                "L1"
                            }
                            4, 5, 6 -> {
                                "L2"
                            }
                            7, 8 -> {
                                "L5"
                            }
                            else -> {
                                "UNKNOW"
                            }
                        }
                        bandMap[band] =
                            if (bandMap[band] == null) it[index + 6] else max(
                                bandMap[band]!!,
                                it[index + 6]
                            )
                    }
                }

                1 -> {
                    repeat(it[1]) { index ->
                        val band = when (cnmc[index]) {
                            1, 2 -> {
                                "L1"
                            }
                            3, 4 -> {
                                "L2"
                            }
                            else -> {
                                "UNKNOW"
                            }
                        }
                        bandMap[band] =
                            if (bandMap[band] == null) it[index + 6] else max(
                                bandMap[band]!!,
                                it[index + 6]
                            )
                    }
                }

                2 -> {
                    repeat(it[1]) { index ->
                        val band = when (cnmc[index]) {
                            1, 2, 3 -> {
                                "E5"
                            }
                            4, 5 -> {
                                "E6"
                            }
                            6, 7 -> {
                                "E1"
                            }
                            else -> {
                                "UNKNOW"
                            }
                        }
                        bandMap[band] =
                            if (bandMap[band] == null) it[index + 6] else max(
                                bandMap[band]!!,
                                it[index + 6]
                            )
                    }
                }

                3 -> {
                    repeat(it[1]) { index ->
                        val band = when (cnmc[index]) {
                            1, 2, 3 -> {
                                "L1"
                            }
                            4, 5, 6 -> {
                                "L2"
                            }
                            7, 8 -> {
                                "L5"
                            }
                            else -> {
                                "UNKNOW"
                            }
                        }
                        bandMap[band] =
                            if (bandMap[band] == null) it[index + 6] else max(
                                bandMap[band]!!,
                                it[index + 6]
                            )
                    }
                }

                4 -> {
                    repeat(it[1]) { index ->
                        val band = when (cnmc[index]) {
                            1, 2, 3 -> {
                                "B1"
                            }
                            4, 5, 6, 7, 11, 12 -> {
                                "B2"
                            }
                            8, 9, 10 -> {
                                "B3"
                            }
                            else -> {
                                "UNKNOW"
                            }
                        }
                        bandMap[band] =
                            if (bandMap[band] == null) it[index + 6] else max(
                                bandMap[band]!!,
                                it[index + 6]
                            )
                    }
                }

                else -> {
                    // For an unknown system every signal lands under UNKNOW, so the map holds one
                    // entry with the largest value.
                    repeat(it[1]) { index ->
                        val band = "UNKNOW"
                        bandMap[band] =
                            if (bandMap[band] == null) it[index + 6] else max(
                                bandMap[band]!!,
                                it[index + 6]
                            )
                    }
                }
            }


            val satelliteInfo = SatelliteInfo(
                systemName,
                isSynchronization,
                bandMap,
                isValid,
                isBML,
                isPP
            )
            satelliteInfo
        }
        // The list is built on the calling thread and only the listener call moves to Main. The
        // listener is read again there and may have been cleared in the meantime.
        CoroutineScope(Dispatchers.Main).launch(Dispatchers.Main) {
            decodeDevice.satelliteListener?.onReceiveSatellite(satelliteInfoList)
        }
    }

    override fun onDeviceInfoReceive(deviceInfo: DeviceInfo) {

        Log.i("TAG", "onDeviceInfoReceive: $deviceInfo")
        // Stored synchronously, before the Main and IO work below is launched.
        decodeDevice.mDeviceInfo = deviceInfo;
        CoroutineScope(Dispatchers.Main).launch(Dispatchers.Main) {
            DeviceInfoNotifier(decodeDevice, deviceInfo).notifyInfoChange()
        }
        //请求星历
        EphemerisUtil.getEphemeris(deviceInfo, location) { code, message ->
            decodeDevice.handleError(code, message)
        }
        // The account lookup runs on IO, and its result is then handed to DeviceAccountNotifier on
        // Main. The coordinate system is read from the device when this block runs.
        CoroutineScope(Dispatchers.IO).launch(Dispatchers.IO) {
            val account = decodeDevice.getAccount(
                deviceInfo.deviceID,
                deviceInfo.serialNumber,
                decodeDevice.coordinateSystem
            )
            CoroutineScope(Dispatchers.Main).launch(Dispatchers.Main) {
                DeviceAccountNotifier(decodeDevice, account).notifyAccountChange()
            }
        }
    }

    override fun onLocationReceive(location: WLocation) {
        // Taken from the last battery report, which stores at least 1.
        location.power = decodeDevice.counter
        // The first three IMU values fill accXYZ with the Y component negated, and the next three
        // fill palXYZ. locationBuffer must hold at least six values.
        location.accXYZ[0] = decodeDevice.locationBuffer[0]
        location.accXYZ[1] = -decodeDevice.locationBuffer[1]
        location.accXYZ[2] = decodeDevice.locationBuffer[2]
        location.palXYZ[0] = decodeDevice.locationBuffer[3]
        location.palXYZ[1] = decodeDevice.locationBuffer[4]
        location.palXYZ[2] = decodeDevice.locationBuffer[5]

        CoroutineScope(Dispatchers.Main).launch(Dispatchers.Main) {
            decodeDevice.locationListener?.onReceiveLocation(location)
        }
    }

    override fun onDataReceive(byteArray: ByteArray) {
        // trySendBlocking blocks this thread until the channel takes the bytes or is closed. With
        // no channel the data is dropped.
        decodeDevice.dataChannel?.let {
            it.trySendBlocking(byteArray)
        }
    }

    override fun onRTCMReceive(byteArray: ByteArray) {
        // The message type is read natively from the raw bytes and passed on with them. With no
        // rtcmA the message is dropped.
        val rtcmType = Jni.getRTCMType(byteArray)
        decodeDevice.rtcmA?.onRTCMReceiver(rtcmType, byteArray)
    }

    override fun onSFRReceive(byteArray: ByteArray) {
        decodeDevice.rtcmA?.onSFRReceiver(byteArray)
    }

    override fun onIMUReceive(array: FloatArray) {
        // Only the latest IMU array is kept, and it is merged into the next location.
        decodeDevice.locationBuffer = array
    }

    override fun onNMEAReceive(byteArray: ByteArray) {
        // Decoded with the platform default charset.
        val content = String(byteArray)
        CoroutineScope(Dispatchers.Main).launch(Dispatchers.Main) {
            decodeDevice.nmeaListener?.onReceiveNMEA(content)
        }
        // Every sentence reaches the NMEA listener. Only sentences that start with $, contain GGA
        // and are at least 50 characters long also go to correction.
        if (content.startsWith("$") && content.contains("GGA")) {
            if (content.length >= 50) {
                decodeDevice.correction?.onMessage(content)
            }
        }
    }

    override fun onBatteryInfoReceive(power: Int, isCharging: Boolean) {
        // Values of 0 or below are stored as 1.
        decodeDevice.counter = max(1, power)
    }

    override fun onAccountReceive(
        ip: String,
        port: Int,
        account: String,
        mountPoint: String,
        coordinateSystem: Int
    ) {
        var username = ""
        var password = ""
        // The account is Base64 of a username and password joined by a colon. An empty account
        // leaves both empty.
        if (account.isNotEmpty()) {
            val decodeByte = android.util.Base64.decode(
                account,
                android.util.Base64.NO_WRAP
            )
            val decodeString = String(decodeByte)
            // Trailing empty parts are dropped, so user: gives one part and leaves both fields
            // empty. Exactly two parts are needed: a:b sets both, while a password containing a
            // colon gives three parts and both stay empty.
            val user = decodeString.split(":".toRegex()).dropLastWhile { it.isEmpty() }
                .toTypedArray()
            if (user.size == 2) {
                username = user[0]
                password = user[1]
            }
        }
        val deviceNtripAccount =
            DeviceNtripAccount(ip, port, username, password, mountPoint, coordinateSystem)
        // Uses the same notifier as the account fetched in onDeviceInfoReceive.
        CoroutineScope(Dispatchers.Main).launch(Dispatchers.Main) {
            DeviceAccountNotifier(decodeDevice, deviceNtripAccount).notifyAccountChange()
        }
    }

    override fun onLaserStatusReceive(open: Boolean) {
        // The flag is stored at once, and the callback runs on Main.
        decodeDevice.laserOpen = open
        CoroutineScope(Dispatchers.Main).launch(Dispatchers.Main) {
            DeviceLaserLambda(decodeDevice, open).run()
        }
    }

    override fun onNtripResponse(response: String) {
        // Responses are only logged.
        LogUtil.i("device Ntrip $response")
    }
}
