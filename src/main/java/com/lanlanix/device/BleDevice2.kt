/*
 * Connects to a BLE peripheral over two paths: a GATT link used for connection tuning and RSSI
 * reads, and an insecure L2CAP channel that carries the data stream. connect starts one IO
 * coroutine that opens the channel and registers the native decode callback. It then runs three
 * children: a send loop fed through dataChannel, a decode loop feeding Jni.injectData from
 * outputChannel, and a reset loop. The parent coroutine meanwhile reads the socket. Correction
 * data from onDataReceived reaches the device through Jni.getFixData and dataChannel, and failures
 * are reported as error 1111.
 */
package com.lanlanix.device

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothProfile
import android.bluetooth.BluetoothSocket
import android.content.Context
import android.os.Build
import android.util.Log
import com.lanlanix.device.listener.RSSIListener
import com.lanlanix.device.uitl.DeviceType
import com.lanlanix.device.uitl.EphemerisUtil
import com.lanlanix.device.uitl.LogUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

class BleDevice2(private val device: BluetoothDevice) : RtkDevice() {
    private var gatt: BluetoothGatt? = null
    private var socket: BluetoothSocket? = null

    private val gattCallback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt?, status: Int, newState: Int) {
            super.onConnectionStateChange(gatt, status, newState)
            if (gatt == null) return
            when (newState) {
                BluetoothProfile.STATE_CONNECTED -> {
                    notifyConnectionState(true)
                    gatt.requestMtu(256)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        this@BleDevice2.gatt?.setPreferredPhy(
                            BluetoothDevice.PHY_LE_2M_MASK,
                            BluetoothDevice.PHY_LE_2M_MASK,
                            BluetoothDevice.PHY_OPTION_NO_PREFERRED
                        )
                    }
                    gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH)
                }

                BluetoothProfile.STATE_DISCONNECTED -> {
                    notifyConnectionState(false)
                    disconnect()
                    this@BleDevice2.gatt?.close()
                }
            }
        }

        // Each getRssi call requests one reading, and the value goes to whichever listener is set
        // when it arrives.
        override fun onReadRemoteRssi(gatt: BluetoothGatt?, rssi: Int, status: Int) {
            Log.i("TAG", "onReadRemoteRssi: $rssi")
            rssiListener?.onRSSIReceiver(rssi)
        }
    }

    /**
     * Failures are reported and swallowed, so the send loop keeps running after a failed write.
     */
    private fun writeToSocket(socket: BluetoothSocket, bs: ByteArray) {
        try {
            socket.outputStream.write(bs)
            socket.outputStream.flush()
        } catch (e: Exception) {
            e.printStackTrace()
            handleError(1111, e.message ?: "")
        }
    }

    init {
        mAddress = device.address
    }

    override fun connect(context: Context) {
        super.connect(context)
        // While job is set, repeated calls return without opening a second GATT link or channel.
        if (job != null) {
            LogUtil.i("bluetooth device connect  connectJob isActive")
            return
        }
        gatt = device.connectGatt(
            context.applicationContext,
            false,
            gattCallback,
            BluetoothDevice.TRANSPORT_LE
        )
        job = CoroutineScope(Dispatchers.IO).launch {
            var return1 = false
            try {
                // PSM 3 has to match the channel the peripheral listens on, and connect() blocks
                // this IO thread until the channel opens or throws.
                val socket = device.createInsecureL2capChannel(3)
                this@BleDevice2.socket = socket
                socket.connect()
                LogUtil.i("bluetooth device connect")
                notifyConnectionState(true)
                val location = EphemerisUtil.getMyLocation(context)
                Jni.setDeviceCallback(DecodeDeviceListener(this@BleDevice2, location))
                this@BleDevice2.socket = socket
                //数据发送缓存队列
                val sendChannel = Channel<ByteArray>(1)
                launch(Dispatchers.IO) {
                    for (bytes in sendChannel) {
                        ensureActive()
                        // Pending packs are sent in full before the first queued message, so a
                        // transfer starts only once some data arrives on this channel. Clearing
                        // packs afterwards makes it run once.
                        packs?.let { bleArray ->
                            val size = bleArray.size
                            var lastProgress = 0
                            for ((index, pack) in bleArray.withIndex()) {
                                Log.i("TAG", "connect:sendToDeviceChannel ${pack.size}")
                                writeToSocket(socket, pack)
                                // the first pack waits longer than the rest
                                if (index == 0) {
                                    delay(5000L)
                                } else {
                                    delay(200L)
                                }
                                // Maps index to 30..99 with integer steps. For size 10 and index
                                // 5: 500, then 3500, 350, 35, and finally 65. The last index, 9,
                                // gives 93, and 100 is reported after the loop.
                                var progress = 100 * index
                                progress *= 7
                                progress /= size
                                progress /= 10
                                progress += 30
                                if (lastProgress != progress) {
                                    lastProgress = progress
                                    progressListener?.onProgress(progress)
                                }
                            }
                            progressListener?.onProgress(100)
                            packs = null
                        }
                        writeToSocket(socket, bytes)
                    }
                }
                this@BleDevice2.dataChannel = sendChannel
                //输入解码队列
                val decodeChannel = Channel<ByteArray>(5)
                launch {
                    for (bytes in decodeChannel) {
                        ensureActive()
                        Jni.injectData(bytes)
                    }
                }
                this@BleDevice2.outputChannel = decodeChannel
                // Sends a reset once per second until deviceInfo becomes non-null. The first reset
                // goes out one second after the channel opens.
                launch {
                    while (deviceInfo == null) {
                        delay(1000)
                        sendReset()
                    }
                }
                // The 1 KB buffer is reused, so each read is copied to its exact length before it
                // is queued.
                val buffer = ByteArray(1024)
                while (true) {
                    ensureActive()
                    val numBytes = socket.inputStream.read(buffer)
                    if (numBytes > 0) {
                        outputChannel?.trySendBlocking(buffer.copyOf(numBytes))
                    }
                }
            } catch (e: Exception) {
                // CancellationException from ensureActive is also an Exception, so cancelling the
                // job also reports error 1111 and calls disconnect in finally.
                return1 = true
                handleError(1111, e.message ?: "")
                e.printStackTrace()
                return@launch
            } finally {
                if (return1) {
                    notifyConnectionState(false)
                    disconnect()
                }
            }
        }
    }

    /**
     * Closing the socket makes the blocked read throw, which ends the read loop. gatt.disconnect
     * leads to the STATE_DISCONNECTED callback that closes the GATT handle.
     */
    override fun disconnect() {
        super.disconnect()
        LogUtil.i("bluetooth device disconnect")
        socket?.close()
        socket = null
        gatt?.disconnect()
    }

    override fun getDeviceType(): DeviceType = DeviceType.BLE

    override fun getName(): String = device.name ?: ""

    private var rssiListener: RSSIListener? = null

    private var rssiJob: Job? = null
    /**
     * Replaces any previous listener, then requests a single reading that arrives later in
     * onReadRemoteRssi.
     */
    override fun getRssi(rssiListener: RSSIListener) {
        removeRssiListener()
        this.rssiListener = rssiListener
        rssiJob = CoroutineScope(Dispatchers.IO).launch {
            gatt?.readRemoteRssi()
        }
    }

    /**
     * A read already requested can still complete, but it then finds no listener.
     */
    override fun removeRssiListener() {
        this.rssiListener = null
        rssiJob?.cancel()
    }

    /**
     * Each fixed packet handed back by native code is queued with trySend. It is dropped if the
     * send buffer is full or dataChannel is not yet set.
     */
    override fun onDataReceived(byteArray: ByteArray) {
        LogUtil.i("ntrip ---->>>")
        Jni.getFixData(byteArray) {
            dataChannel?.trySend(it)
        }
    }
}
