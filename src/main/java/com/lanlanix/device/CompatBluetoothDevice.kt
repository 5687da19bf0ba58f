/*
 * Wraps an Android BluetoothDevice as a BLE DeviceBase that talks text over GATT. connect opens
 * the link, and once services are discovered the callback enables notifications and starts two IO
 * coroutines joined by channels. Notified text goes through notifyChannel to a parser that cuts
 * out {...} objects, turns hex payloads into RTCM or SFR callbacks and turns NMEA, IMU and status
 * fields into a reused WLocation, then posts copies to the main thread. Outgoing commands are
 * queued as strings on writeChannel and written to the write characteristic one by one. Both
 * channels stay null until discovery succeeds, and the ?.let guards drop commands sent before
 * then.
 */
package com.lanlanix.device

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.lanlanix.device.bean.DeviceInfo
import com.lanlanix.device.bean.WLocation
import com.lanlanix.device.device.DeviceInterval
import com.lanlanix.device.uitl.DeviceType
import com.lanlanix.device.uitl.LogUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.nio.charset.StandardCharsets
import java.util.UUID

/**
 * Holds the platform device for its name and GATT connection, and takes the address from it into
 * mAddress when built.
 */
class CompatBluetoothDevice(private val device: BluetoothDevice) : DeviceBase() {
    init {
        mAddress = device.address
    }

    override fun getDeviceType(): DeviceType = DeviceType.BLE

    override fun getName(): String = device.name ?: ""

    /**
     * Uses the application context with autoConnect false over LE transport; the returned handle
     * is kept in gatt, but connection progress arrives later through gattCallback.
     */
    override fun connect(context: Context) {
        super.connect(context)
        gatt = device.connectGatt(context.applicationContext, false, gattCallback, BluetoothDevice.TRANSPORT_LE)
    }

    /**
     * Cancels and clears only notifyChannel; writeChannel keeps its last value. When called from
     * the STATE_DISCONNECTED branch, gatt is already null, so the gatt?.disconnect() call does
     * nothing there.
     */
    override fun disconnect() {
        super.disconnect()
        gatt?.disconnect()
        notifyChannel?.cancel()
        notifyChannel = null
    }

    /**
     * Set by connect and closed and cleared when the callback reports STATE_DISCONNECTED.
     */
    private var gatt: BluetoothGatt? = null
    /**
     * Filled by onServicesDiscovered with the parser's input channel (capacity 5); the
     * notification callback feeds it.
     */
    private var notifyChannel: Channel<String>? = null
    /**
     * Filled by onServicesDiscovered with the writer's channel (capacity 1); every outgoing
     * command goes through it.
     */
    private var writeChannel: Channel<String>? = null
    private val gattCallback: BleGattCallback = BleGattCallback()

    /**
     * Drops any running correction session before the device is switched to RTCM output, then
     * queues the interval frame followed by the RTCM frames. trySendBlocking on the capacity-1
     * writer channel keeps the order but can block the calling thread while the writer pauses
     * between writes.
     */
    override fun openRTCM(type: Array<RTCM>, interval: RTCMInterval) {
        correction?.stop2()
        correction = null

        // Goes first so the output rate is set before the message frames that follow it.
        sendInterval(interval.value)
        // one frame before and two after the frames for the selected RTCM messages
        val rtcmFrames = ArrayList<String>()
        rtcmFrames.add(buildFrame(intArrayOf()))
        for (rtcm in type) {
            val frame = when (rtcm) {
                RTCM.RTCM1074 -> intArrayOf()
                RTCM.RTCM1084 -> intArrayOf()
                RTCM.RTCM1087 -> intArrayOf()
                RTCM.RTCM1094 -> intArrayOf()
                RTCM.RTCM1124 -> intArrayOf()
            }
            rtcmFrames.add(buildFrame(frame))
        }
        rtcmFrames.add(buildFrame(intArrayOf()))
        rtcmFrames.add(buildFrame(intArrayOf()))
        for (data in rtcmFrames) {
            writeChannel?.let { it.trySendBlocking(data) }
        }
    }

    /**
     * Puts the interval little-endian into bytes 14 and 15 of the frame, so values must fit in
     * 0..65535; for example 1000 gives 232 (0xE8) and 3.
     */
    private fun sendInterval(interval: Int) {
        val arr = intArrayOf()
        arr[14] = interval and 0xff
        arr[15] = interval shr 8
        writeChannel?.let { it.trySendBlocking(buildFrame(arr)) }
    }

    /**
     * Lookup table that onDataReceived indexes by nibble value 0 to 15.
     */
    private val hexChars = charArrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f')

    /**
     * Hex-encodes the bytes high nibble first; the and 15 mask keeps a negative byte in range, so
     * -91 gives (-6 and 15) = 10 and 5, written as "a5".
     */
    override fun onDataReceived(byteArray: ByteArray) {
        //hex 字符串
        val sb = StringBuilder()
        for (b in byteArray) {
            sb.append(hexChars[(b.toInt() shr 4) and 15]).append(hexChars[b.toInt() and 15])
        }
        // Unlike the other senders this uses non-blocking trySend, so the string is silently
        // dropped when the writer's one-slot buffer is full or the channel is not set up yet.
        writeChannel?.let { it.trySend(sb.toString()) }
    }

    /**
     * Queues eight frames in a fixed order that differs from their declaration order, then
     * restores the 5 Hz output rate through setInterval, which sends one more interval frame.
     */
    override fun closeRTCM() {
        val i8Arr = intArrayOf()
        val i8Arr2 = intArrayOf()
        val i8Arr3 = intArrayOf()
        val i8Arr4 = intArrayOf()
        val i8Arr5 = intArrayOf()
        val i8Arr6 = intArrayOf()
        val i8Arr7 = intArrayOf()
        val i8Arr8 = intArrayOf()
        writeChannel?.let { it.trySendBlocking(buildFrame(i8Arr7)) }
        writeChannel?.let { it.trySendBlocking(buildFrame(i8Arr8)) }
        writeChannel?.let { it.trySendBlocking(buildFrame(i8Arr)) }
        writeChannel?.let { it.trySendBlocking(buildFrame(i8Arr3)) }
        writeChannel?.let { it.trySendBlocking(buildFrame(i8Arr2)) }
        writeChannel?.let { it.trySendBlocking(buildFrame(i8Arr4)) }
        writeChannel?.let { it.trySendBlocking(buildFrame(i8Arr5)) }
        writeChannel?.let { it.trySendBlocking(buildFrame(i8Arr6)) }
        setInterval(DeviceInterval.HZ_5)

    }

    /**
     * Only ends the correction session; nothing is sent to the device.
     */
    override fun resetAccount() {
        correction?.stop2()
        correction = null
    }

    /**
     * Sends a bare "1\n" or "0\n" line without buildFrame, so this command carries no checksum.
     */
    override fun setLaserState(open: Boolean) {
        LogUtil.i("device Lite RTK laser isOpen "+open)
        writeChannel?.let { it.trySendBlocking("${if (open) 1 else 0}\n") }
    }

    override fun setCoordinateSystem(coordinateSystem: CoordinateSystem) {
    }

    /**
     * Goes through the same interval frame that openRTCM sends.
     */
    override fun setInterval(interval: DeviceInterval) {
        sendInterval(interval.value)
    }

    /**
     * Inner class so it can reach the outer gatt, channels, correction and listeners. Its location
     * object is reused for every parsed message.
     */
    inner class BleGattCallback : BluetoothGattCallback() {
        private val serviceUuid = ""
        private val notifyCharUuid = ""
        private val descriptorUuid = ""
        private val writeServiceUuid = ""
        private val writeCharUuid = ""
        private val location = WLocation("lanlanix")
        /**
         * Only notifications from the configured characteristic are used. A notification may carry
         * only part of a JSON object, so fragments are passed on as-is and put back together by
         * the parser.
         */
        override fun onCharacteristicChanged(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic) {
            super.onCharacteristicChanged(gatt, characteristic)
            if (notifyCharUuid != characteristic.uuid.toString()) {
                return
            }
            val data = characteristic.value
            if (data == null || data.isEmpty()) {
                return
            }
            val content = String(data, StandardCharsets.UTF_8)
            if (TextUtils.isEmpty(content)) {
                return
            }
            // Blocks this binder callback thread while the parser's 5-slot buffer is full, so slow
            // parsing delays later notifications instead of dropping them.
            notifyChannel?.let { it.trySendBlocking(content) }
        }

        /**
         * The status argument is ignored; only the final DISCONNECTED and CONNECTED states are
         * handled.
         */
        override fun onConnectionStateChange(gatt: BluetoothGatt?, status: Int, newState: Int) {
            super.onConnectionStateChange(gatt, status, newState)
            if (gatt==null) {
                return
            }
            Log.i("TAG", "onConnectionStateChange: $newState")
            when (newState) {
                // Closes and clears the GATT handle before disconnect(), so a new connect makes a
                // fresh GATT client.
                BluetoothProfile.STATE_DISCONNECTED -> {
                    notifyConnectionState(false)
                    this@CompatBluetoothDevice.gatt?.close()
                    this@CompatBluetoothDevice.gatt = null
                    disconnect()
                }

                BluetoothProfile.STATE_CONNECTED -> {
                    // Starts asynchronous discovery; the channels are only created later in
                    // onServicesDiscovered.
                    gatt.discoverServices()
                    notifyConnectionState(true)
                    // Device info is built from the advertised name alone and stored before the
                    // listener is told on the main thread.
                    val deviceInfo =DeviceInfo("WHand", device.name, "", "", device.name, "", "")
                    this@CompatBluetoothDevice.mDeviceInfo = deviceInfo
                    CoroutineScope(Dispatchers.Main).launch(Dispatchers.Main){
                        DeviceInfoNotifier(this@CompatBluetoothDevice, deviceInfo).notifyInfoChange()
                    }
                }
            }
        }

        /**
         * Runs the setup in order: local notification flag, CCC descriptor write, then the write
         * characteristic. If any lookup fails it returns early, leaving the link connected but
         * with no channels, so all commands are dropped.
         */
        override fun onServicesDiscovered(gatt: BluetoothGatt?, status: Int) {
            super.onServicesDiscovered(gatt, status)
            if (status != BluetoothGatt.GATT_SUCCESS) {
                return
            }
            val service = gatt!!.getService(UUID.fromString(serviceUuid))
            val characteristic = service?.getCharacteristic(UUID.fromString(notifyCharUuid))
            if (characteristic == null) {
                return
            }
            gatt.setCharacteristicNotification(characteristic, true)

            //描述符
            val descriptor = characteristic.getDescriptor(UUID.fromString(descriptorUuid)) ?: return
            descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
            gatt.writeDescriptor(descriptor)


            val writeService = gatt.getService(UUID.fromString(writeServiceUuid))
            val rtkCharacteristic = writeService?.getCharacteristic(UUID.fromString(writeCharUuid))
            if (rtkCharacteristic == null) {
                return
            }
            // The outer coroutine is stored in job and is the parent of both the parser and writer
            // children.
            job = CoroutineScope(Dispatchers.IO).launch(Dispatchers.IO) {
                val channel = Channel<String>(5)
                launch {
                    val stringBuffer = StringBuffer()
                    // Each chunk is appended to a buffer that keeps incomplete text between
                    // notifications; nothing is parsed until both a '{' and a '}' are present.
                    for (c in channel) {
                        ensureActive()
                        stringBuffer.append(c)
                        var indexOf1 = stringBuffer.indexOf("{")
                        var indexOf2 = stringBuffer.indexOf("}")
                        if (indexOf1 == -1 || indexOf2 == -1) {
                            continue
                        }
                        // Objects are treated as flat: a span runs from the first '{' to the first
                        // '}'. If '}' comes first, as in "}{a}", nothing is parsed and the text up
                        // to that '}' is thrown away, leaving "{a}" for the next pass.
                        while (indexOf1 != -1 && indexOf2 != -1) {
                            if (indexOf2 > indexOf1) {
                                val jsonStr = stringBuffer.substring(indexOf1, indexOf2 + 1)
                                var location: WLocation?
                                location = this@BleGattCallback.location
                                try {
                                    LogUtil.i(jsonStr)
                                    val json = JSONObject(jsonStr)
                                    // objects carrying either of these fields are not parsed
                                    if (TextUtils.isEmpty(json.optString("")) && TextUtils.isEmpty(json.optString("btid"))) {
                                        val hexRtcm = json.optString("")
                                        val nema = json.optString("")
                                        if (!TextUtils.isEmpty(hexRtcm)) {
                                            // Two hex digits make one byte, so "d3" becomes 0xD3
                                            // (-45 as a Byte). An odd length makes substring
                                            // throw, and the catch below drops the object.
                                            val byteRtcm = ByteArray(hexRtcm.length / 2)
                                            var i = 0
                                            while (i < hexRtcm.length) {
                                                val substring = hexRtcm.substring(i, i+2)
                                                val toByte = substring.toInt(16).toByte()
                                                byteRtcm[i / 2] = toByte
                                                i += 2
                                            }
                                            // The native type lookup and the raw bytes both go to
                                            // the rtcmA listener.
                                            val rtcmType = Jni.getRTCMType(byteRtcm)
                                            rtcmA?.onRTCMReceiver(rtcmType, byteRtcm)
                                            location = null
                                        } else if (!TextUtils.isEmpty(nema)) {
                                            val byteRtcm = ByteArray(nema.length / 2)
                                            var i = 0
                                            while (i < nema.length) {
                                                val substring = nema.substring(i, i+2)
                                                val toByte = substring.toInt(16).toByte()
                                                byteRtcm[i / 2] = toByte
                                                i += 2
                                            }
                                            // Decoded the same way as the RTCM branch but passed
                                            // to onSFRReceiver without a type.
                                            rtcmA?.onSFRReceiver(byteRtcm)
                                            location = null
                                        } else {
                                            // Plain NMEA text is always posted to the main-thread
                                            // listener, even when later fields are missing.
                                            val nmea = json.optString("NEMA")
                                            if (!TextUtils.isEmpty(nmea)) {
                                                CoroutineScope(Dispatchers.Main).launch(Dispatchers.Main) {
                                                    NmeaReceiverLambda(this@CompatBluetoothDevice, nmea).run()
                                                }
                                                // Only GNGGA sentences of at least 50 characters are
                                                // passed to the correction session.
                                                if (nmea.startsWith("\$GNGGA") && nmea.length >= 50) {
                                                    correction?.onMessage(nmea)
                                                }
                                                // IMU values are fixed point over 65536, so 131072
                                                // gives 2.0. The three acc values are always read,
                                                // pal values only when exactly six fields arrive,
                                                // and fewer than three fields throw into the catch.
                                                val imuData = json.optString("")
                                                if (!TextUtils.isEmpty(imuData)) {
                                                    val imuArray =
                                                        imuData.split(",".toRegex()).toTypedArray()
                                                    location.accXYZ[0] = imuArray[0].toInt() / 65536f
                                                    location.accXYZ[1] = imuArray[1].toInt() / 65536f
                                                    location.accXYZ[2] = imuArray[2].toInt() / 65536f
                                                    if (imuArray.size == 6) {
                                                        location.palXYZ[0] = imuArray[3].toInt() / 65536f
                                                        location.palXYZ[1] = imuArray[4].toInt() / 65536f
                                                        location.palXYZ[2] = imuArray[5].toInt() / 65536f
                                                    }
                                                    // Field positions follow the NMEA GGA layout: 1 UTC,
                                                    // 2 and 3 latitude and hemisphere, 4 and 5 longitude
                                                    // and hemisphere, 6 fix quality, 7 satellites used,
                                                    // 8 HDOP, 9 altitude, 11 geoid separation, 13
                                                    // differential age.
                                                    val nemaTimes = nmea.split(",".toRegex()).toTypedArray()
                                                    run {
                                                        val tmp = nemaTimes[3] == ""
                                                        // latitude
                                                        val latitude1Str = nemaTimes[2]
                                                        // Turns ddmm.mmmm into degrees: "3015.5000" gives
                                                        // 30.155, whole part 30, then 0.155 / 60 * 100 + 30
                                                        // = 30.2583. Missing or bad text gives 0.0, and the
                                                        // sign flips when field 3 is empty.
                                                        val latitude1 = (latitude1Str.toDoubleOrNull() ?: 0.0) / 100.0
                                                        val latitude2 = latitude1.toInt().toDouble()
                                                        when(tmp) {
                                                            true -> - ((latitude1 - latitude2) / 60.0 * 100 + latitude2)
                                                            else -> (latitude1 - latitude2) / 60.0 * 100 + latitude2
                                                        } 
                                                    }.let(location::setLatitude)
                                                    run {
                                                        val tmp = nemaTimes[5] == ""
                                                        val longitude1Str = nemaTimes[4]
                                                        // Same degrees-and-minutes conversion for longitude,
                                                        // with the sign taken from whether field 5 is empty.
                                                        val longitude1 = (longitude1Str.toDoubleOrNull() ?: 0.0) / 100.0
                                                        val longitude2 = longitude1.toInt().toDouble()
                                                        when(tmp) {
                                                            true -> -((longitude1 - longitude2) / 60.0 * 100 + longitude2)
                                                            else -> (longitude1 - longitude2) / 60.0 * 100 + longitude2
                                                        }
                                                    }.let(location::setLongitude)
                                                    // Numeric fields that are missing or cannot be
                                                    // parsed fall back to 0; HDOP stays null, and VDOP
                                                    // and PDOP are always cleared.
                                                    location.setFixStatus(nemaTimes[6].toIntOrNull() ?: 0)
                                                    location.setNSatsInUse(nemaTimes[7].toIntOrNull() ?: 0)
                                                    location.setAltitude(nemaTimes[9].toDoubleOrNull() ?: 0.0)
                                                    location.setAltitudeCorr(nemaTimes[11].toFloatOrNull() ?: 0.0f)
                                                    location.setDiffAge(nemaTimes[13].toFloatOrNull() ?: 0.0f)
                                                    location.setHDOP(nemaTimes[8].toDoubleOrNull())
                                                    location.setVDOP(null)
                                                    location.setPDOP(null)
                                                    location.setUtc(nemaTimes[1])
                                                    val powerJson = json.optString("")
                                                    val powerArray = powerJson.split(",".toRegex()).toTypedArray()
                                                    // Only the first comma field is used for power, and
                                                    // a non-integer value throws into the catch.
                                                    location.setPower(powerArray[0].toInt())
                                                    val deviceInfoJson = json.optString("")
                                                    val deviceInfoArray =
                                                        deviceInfoJson.split(",".toRegex()).toTypedArray()
                                                    // Fields are satellites in view, then horizontal and
                                                    // vertical accuracy divided by 1000, so 1500 gives
                                                    // 1.5.
                                                    location.setNSatsInView(deviceInfoArray[0].toInt())
                                                    location.setAccuracy(deviceInfoArray[1].toFloat() / 1000)
                                                    location.setMVerticalAccuracy(deviceInfoArray[2].toFloat() / 1000)
                                                } else {
                                                    location = null
                                                }
                                            } else {
                                                location = null
                                            }
                                        }
                                    } else {
                                        location = null
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    location = null
                                }

                                // the main-thread listener gets a copy, since the next message is parsed into the same object
                                val newLocation = location?.let { WLocation(it) }
                                if (newLocation != null) {
                                    // Logs the fix status from the shared object, which still
                                    // holds the values just copied.
                                    LogUtil.i("parse  ${this@BleGattCallback.location.fixStatus}  $jsonStr")
                                    CoroutineScope(Dispatchers.Main).launch(Dispatchers.Main) {
                                        DeviceLocationLambda(this@CompatBluetoothDevice, newLocation).run()
                                    }
                                }
                            }
                            // Removes everything up to and including the first '}', whether it was
                            // parsed or not, then searches again for another complete object in
                            // the same buffer.
                            stringBuffer.replace(0, indexOf2 + 1, "")
                            indexOf1 = stringBuffer.indexOf("{")
                            indexOf2 = stringBuffer.indexOf("}")
                        }

                    }
                }
                // Set only after the parser coroutine has started, so the notification callback
                // cannot feed a channel that no one reads.
                this@CompatBluetoothDevice.notifyChannel = channel

                // One slot means a sender waits while one command is buffered and the writer is
                // busy with another.
                val c = Channel<String>(1)
                launch {
                    // Each packet is always mtu bytes long: "$D," header, up to mtu - 4 = 200
                    // payload bytes, and '\n' in the last byte. Bytes between a short payload and
                    // the '\n' stay zero.
                    val mtu = 204
                    for (rtcmdata in c) {
                        ensureActive()
                        // 处理数据
                        LogUtil.i("rtcmdata : $rtcmdata")
                        if (rtcmdata.startsWith("")) {
                            val bytes = rtcmdata.toByteArray(Charsets.UTF_8)
                            val packets = mutableListOf<ByteArray>()
                            var offset = 0
                            // A 450-byte string is split into 200, 200 and 50 byte payloads, which
                            // makes three 204-byte packets.
                            while (offset < bytes.size) {
                                val chunkSize = minOf(mtu - 4, bytes.size - offset)
                                val packet = ByteArray(mtu).apply {
                                    this[0] = 0x24 // $
                                    this[1] = 0x44 // D
                                    this[2] = 0x2C // ,
                                    System.arraycopy(bytes, offset, this, 3, chunkSize)
                                    this[mtu - 1] = 0x0A // \n
                                }
                                packets.add(packet)
                                offset += chunkSize
                            }
                            for (chunk in packets) {
                                // The characteristic value is set and written once per packet,
                                // with a 100 ms pause between writes.
                                rtkCharacteristic.value = chunk
                                gatt.writeCharacteristic(rtkCharacteristic)
                                delay(100)
                            }
                        } else {
                            // Strings that are not chunked are written whole in one characteristic
                            // write, also followed by 100 ms.
                            val bytes = rtcmdata.toByteArray(Charsets.UTF_8)
                            rtkCharacteristic.value = bytes
                            gatt.writeCharacteristic(rtkCharacteristic)
                            delay(100)
                        }
                    }
                }
                // Published last, after the writer coroutine is running, so queued commands always
                // have a consumer.
                this@CompatBluetoothDevice.writeChannel = c
            }
        }
    }
    companion object {
        // hex frame followed by the running sum and the checksum bytes
        private fun buildFrame(data: IntArray): String {
            //hex string
            val sb = StringBuilder("")
            val size = data.size
            var sum = 0
            var check = 0
            for (i in 0 until size) {
                // OR-ing with 0xffffff00 gives an 8-digit hex string whose last two digits are the
                // byte, so 5 becomes "ffffff05" and then "05"; inputs should be 0..255.
                sb.append(Integer.toHexString(0xffffff00.toInt() or data[i]).substring(6))
                // The first two bytes are left out of both sums. For data [x, y, 1, 2], sum
                // becomes 3 and check becomes 1 + 3 = 4.
                if (i > 1) {
                    sum += data[i]
                    check += sum
                }
            }
            // Sum and check are written through the same formatting, so only their low bytes go
            // into the frame, and the frame ends with '\n' like the other commands.
            sb.append(Integer.toHexString(0xffffff00.toInt() or sum).substring(6))
            sb.append(Integer.toHexString(0xffffff00.toInt() or check).substring(6))
            sb.append("\n")
            return sb.toString()
        }
    }

}
