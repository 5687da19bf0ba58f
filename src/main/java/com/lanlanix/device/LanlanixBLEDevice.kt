/*
 * Connects to a Bluetooth LE device, opens a GATT session and moves bytes both ways between the
 * device and the native decoder in Jni. The path runs from connectGatt through the callback: the
 * connected state asks for a larger MTU, the MTU reply starts service discovery, and discovery
 * turns on notifications and starts one coroutine job. That job owns three channels. The output
 * channel carries notified bytes into Jni.injectData, the input channel splits outgoing data into
 * chunks, and the packet channel feeds a single writer that sends every outgoing write in order.
 * Arrays stored by updatePacks and onPacksReceived are written by that same writer before any
 * queued packets.
 */
package com.lanlanix.device

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.os.Build
import android.util.Log
import com.lanlanix.device.listener.RSSIListener
import com.lanlanix.device.uitl.DeviceType
import com.lanlanix.device.uitl.EphemerisUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

class LanlanixBLEDevice(
    private val device: BluetoothDevice,
    private val config: BleConfig
) : RtkDevice() {

    init {
        // The address is copied once at construction, so mAddress holds a value before any
        // connection is made.
        mAddress = device.address
    }

    override fun getDeviceType(): DeviceType = DeviceType.BLE

    /**
     * BluetoothDevice.name can be null, for example before the remote name is known, so an empty
     * string is returned instead.
     */
    override fun getName(): String = device.name ?: ""

    private var gatt: BluetoothGatt? = null

    private var rssiListener: RSSIListener? = null
    private var rssiJob: Job? = null

    /**
     * This stays null until services are discovered, so every send made through it before then is
     * skipped by the safe call.
     */
    private var packetChannel: Channel<List<ByteArray>>? = null

    override fun onDataReceived(byteArray: ByteArray) {
        Jni.getFixDataList(byteArray) {
            // trySend does not wait, so a list is dropped when the single-slot packet channel is
            // still full.
            packetChannel?.trySend(it)
        }
    }

    /**
     * Stored arrays are consumed and cleared by the writer coroutine; the empty list sent below
     * only wakes that writer, and the writer sends these arrays ahead of the list's own contents.
     */
    private var packetsA: Array<ByteArray>? = null
    override fun updatePacks(byteArray: Array<ByteArray>) {
        packetsA = byteArray
        super.updatePacks(byteArray)
        packetChannel?.trySendBlocking(emptyList())
    }

    private var packetsB: Array<ByteArray>? = null
    override fun onPacksReceived(byteArray: Array<ByteArray>) {
        packetsB = byteArray
        // Works like updatePacks, but the writer sends these arrays without delays between arrays
        // and without progress reports.
        packetChannel?.trySendBlocking(emptyList())
    }

    private val gattCallback = object : BluetoothGattCallback() {

        @SuppressLint("MissingPermission")
        override fun onConnectionStateChange(gatt: BluetoothGatt?, status: Int, newState: Int) {
            super.onConnectionStateChange(gatt, status, newState)
            if (gatt == null) return
            when (newState) {
                BluetoothProfile.STATE_CONNECTED -> {
                    notifyConnectionState(true)
                    // Starts the setup chain: the MTU reply runs discoverServices, and discovery
                    // sets up the channels.
                    gatt.requestMtu(256)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // This uses the stored field rather than the callback's gatt argument, so
                        // it does nothing if the field is still null.
                        this@LanlanixBLEDevice.gatt?.setPreferredPhy(
                            BluetoothDevice.PHY_LE_2M_MASK,
                            BluetoothDevice.PHY_LE_2M_MASK,
                            BluetoothDevice.PHY_OPTION_NO_PREFERRED
                        )
                    }
                    gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH)
                }

                BluetoothProfile.STATE_DISCONNECTED -> {
                    notifyConnectionState(false)
                    // disconnect calls gatt.disconnect, and close then releases the GATT client,
                    // so a later connection needs a new connect call.
                    disconnect()
                    this@LanlanixBLEDevice.gatt?.close()
                }
            }
        }

        @SuppressLint("MissingPermission")
        override fun onMtuChanged(gatt: BluetoothGatt?, mtu: Int, status: Int) {
            super.onMtuChanged(gatt, mtu, status)
            gatt?.discoverServices()
        }

        override fun onPhyUpdate(gatt: BluetoothGatt?, txPhy: Int, rxPhy: Int, status: Int) {
            super.onPhyUpdate(gatt, txPhy, rxPhy, status)
        }

        @SuppressLint("MissingPermission")
        override fun onServicesDiscovered(gatt: BluetoothGatt?, status: Int) {
            super.onServicesDiscovered(gatt, status)
            if (gatt == null) return
            if (status == BluetoothGatt.GATT_SUCCESS) {
                val service = gatt.getService(config.readService)
                val outCharacteristic =
                    service?.getCharacteristic(config.readCharacteristic) ?: return
                gatt.setCharacteristicNotification(outCharacteristic, true)
                val descriptor = outCharacteristic.getDescriptor(config.clientConfig) ?: return
                descriptor.value = byteArrayOf(0x03, 0x00)
                gatt.writeDescriptor(descriptor)

                val inCharacteristic = gatt.getService(config.writeService)
                    ?.getCharacteristic(config.writeCharacteristic) ?: return

                // Cancelling the previous job also cancels its child coroutines, so a second
                // discovery does not leave a second writer running.
                job?.cancel()
                job = CoroutineScope(Dispatchers.IO).launch(Dispatchers.IO) {

                    // Data notified by the device is handed to the native decoder
                    val output = Channel<ByteArray>(5)
                    // Capacity 5. onCharacteristicChanged uses trySendBlocking, so the callback
                    // thread waits while the decoder falls behind.
                    launch {
                        for (data in output) {
                            ensureActive()
                            Jni.injectData(data)
                        }
                    }
                    outputChannel = output

                    // Everything written to the device goes through this channel
                    val packets = Channel<List<ByteArray>>(1)
                    // This is the only coroutine that writes to the characteristic, which keeps
                    // writes from overlapping.
                    launch {
                        for (packs in packets) {
                            ensureActive()

                            packetsA?.let {
                                var progress = 0
                                for ((index, a) in it.withIndex()) {
                                    a.chunked(config.mtu).forEach { b ->
                                        inCharacteristic.value = b
                                        gatt.writeCharacteristic(inCharacteristic)
                                        // Writes are paced by a fixed delay, and the code never
                                        // waits for onCharacteristicWrite before the next write.
                                        delay(config.timeout)
                                    }
                                    // After the first array there is an extra five-second pause
                                    // before the rest are sent.
                                    if (index == 0) delay(5000)
                                    // Integer math scales index into the range 30 to below 100.
                                    // With 10 arrays, index 0 gives 30, index 5 gives
                                    // 3500/10/10+30 = 65, and index 9 gives 93. Because of the
                                    // check below, only rising values are reported.
                                    val p1 = 100 * index * 7 / it.size / 10 + 30
                                    if (progress < p1) {
                                        progress = p1
                                        progressListener?.onProgress(p1)
                                    }
                                }
                                JniImp.INSTANCE.sendCheckFW()
                                packetsA = null
                            }

                            packetsB?.let {
                                for (a in it) {
                                    a.chunked(config.mtu).forEach { b ->
                                        inCharacteristic.value = b
                                        gatt.writeCharacteristic(inCharacteristic)
                                        delay(config.timeout)
                                    }
                                }
                                JniImp.INSTANCE.sendCheckFW()
                                packetsB = null
                            }
                            // An empty list coming from updatePacks or onPacksReceived writes
                            // nothing here.
                            for (pack in packs) {
                                Log.i("TAG", "onCharacteristicWrite=: ${pack.size}  ${String(pack)}")
                                inCharacteristic.value = pack
                                gatt.writeCharacteristic(inCharacteristic)
                                delay(config.timeout)
                            }
                        }
                    }
                    packetChannel = packets

                    val input = Channel<ByteArray>(1)
                    launch {
                        for (data in input) {
                            ensureActive()
                            // Empty arrays are skipped. Other arrays are split into config.mtu
                            // pieces and queued as one list, so they are written back to back.
                            if (data.isNotEmpty()) packetChannel?.trySendBlocking(
                                data.chunked(
                                    config.mtu
                                )
                            )
                        }
                    }
                    dataChannel = input

                    // Keep resetting until the device reports its info
                    launch {
                        // This loop repeats every second until the base class sets deviceInfo, and
                        // it ends when the job is cancelled.
                        while (deviceInfo == null) {
                            delay(1000)
                            sendReset()
                        }
                    }
                }
            }
        }

        @SuppressLint("MissingPermission")
        override fun onCharacteristicWrite(
            gatt: BluetoothGatt?,
            characteristic: BluetoothGattCharacteristic?,
            status: Int
        ) {
            if (characteristic == null) return
            Log.i("TAG", "onCharacteristicWrite: ${String(characteristic.value)}")
        }

        override fun onCharacteristicChanged(
            gatt: BluetoothGatt,
            characteristic: BluetoothGattCharacteristic
        ) {
            super.onCharacteristicChanged(gatt, characteristic)
            // Only notifications from the configured read characteristic are passed on, and empty
            // values are ignored.
            if (config.readCharacteristic == characteristic.uuid) {
                val outData = characteristic.value
                if (outData != null && outData.isNotEmpty()) outputChannel?.trySendBlocking(outData)
            }
        }

        override fun onReadRemoteRssi(gatt: BluetoothGatt?, rssi: Int, status: Int) {
            Log.i("TAG", "onReadRemoteRssi: $rssi")
            // The result of the one read started in getRssi is delivered to whatever listener is
            // set at that moment.
            rssiListener?.onRSSIReceiver(rssi)
        }
    }

    @SuppressLint("MissingPermission")
    override fun connect(context: Context) {
        super.connect(context)
        // autoConnect is false, so this tries a direct connection once, and forcing the LE
        // transport avoids a classic Bluetooth link.
        gatt = device.connectGatt(context.applicationContext, false, gattCallback, BluetoothDevice.TRANSPORT_LE)
        val location = EphemerisUtil.getMyLocation(context)
        // The decoder callback gets this device and the current location from EphemerisUtil.
        Jni.setDeviceCallback(DecodeDeviceListener(this@LanlanixBLEDevice, location))
    }

    override fun disconnect() {
        super.disconnect()
        gatt?.disconnect()
    }

    @SuppressLint("MissingPermission")
    override fun getRssi(rssiListener: RSSIListener) {
        // Any earlier listener and pending job are cleared first, so only one listener gets the
        // reading.
        removeRssiListener()
        this.rssiListener = rssiListener
        rssiJob = CoroutineScope(Dispatchers.IO).launch {
            // Only a single read is requested, so each new reading needs another getRssi call.
            gatt?.readRemoteRssi()
        }
    }

    override fun removeRssiListener() {
        this.rssiListener = null
        rssiJob?.cancel()
    }

    // Splits the array into consecutive pieces of at most chunkSize bytes
    private inline fun ByteArray.chunked(chunkSize: Int): List<ByteArray> {
        val list = ArrayList<ByteArray>()
        var start = 0
        while (start < this.size) {
            // With size 10 and chunkSize 4, the ranges are [0,4), [4,8) and [8,10). An empty array
            // gives an empty list.
            val end = (this.size - start).coerceAtMost(chunkSize) + start
            list.add(copyOfRange(start, end))
            start = end
        }
        return list
    }
}
