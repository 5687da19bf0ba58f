/*
 * Opens a serial socket to a Bluetooth device on an IO coroutine and connects it to the native Jni
 * layer. Bytes read from the socket pass through outputChannel into Jni.injectData. Data given to
 * onDataReceived goes through Jni.getFixData and is queued on dataChannel for a sender coroutine,
 * which first uploads any pending packs with progress reports. A side coroutine calls sendReset
 * every second until deviceInfo is set. Any exception in the connect job reports an error, signals
 * disconnection and calls disconnect, which closes the socket.
 */
package com.lanlanix.device

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.content.Context
import android.util.Log
import com.lanlanix.device.uitl.DeviceType
import com.lanlanix.device.uitl.EphemerisUtil
import com.lanlanix.device.uitl.LogUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.launch
import java.util.UUID

/***********************************************************
 * * @desc ：蓝牙连接对象
 *
 ************************************************************/
class BluetoothConnection(val device: BluetoothDevice) : RtkDevice() {
    override fun getDeviceType(): DeviceType = DeviceType.BLUETOOTH
    override fun getName(): String = device.name ?: ""

    /**
     * Set only after the socket has connected and the native callback is registered; cleared by
     * disconnect.
     */
    private var socket: BluetoothSocket? = null

    init {
        mAddress = device.address
    }

    /**
     * Failures go to handleError and are not rethrown, so the sender coroutine keeps going after a
     * failed write.
     */
    private fun writeToSocket(socket: BluetoothSocket,bs:ByteArray){
        try {
            socket.outputStream.write(bs)
            socket.outputStream.flush()
        }catch (e:Exception){
            e.printStackTrace()
            handleError(1111,e.message ?: "")
        }
    }

    /**
     * Each result Jni.getFixData yields is offered to dataChannel without suspending; before
     * connect creates that channel, nothing is queued.
     */
    override fun onDataReceived(byteArray: ByteArray) {
        LogUtil.i("ntrip ---->>>")
        // 让设备内存有数据
        Jni.getFixData(byteArray) {
            dataChannel?.trySend(it)
        }
    }

    override fun connect(context: Context) {
        super.connect(context)
        // Calls made while job is set return early, so only one connect coroutine runs at a time.
        if (job != null) {
            LogUtil.i("bluetooth device connect  connectJob isActive")
            return
        }
        job = CoroutineScope(Dispatchers.IO).launch(Dispatchers.IO) {
            try {
                val socket =
                    device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))
                // If connect fails, the socket is closed here and the error is rethrown so the
                // outer catch still runs cleanup.
                try {
                    socket.connect()
                } catch (e: Exception) {
                    runCatching { socket.close() }
                    throw e
                }
                LogUtil.i("bluetooth device connect")
                notifyConnectionState(true)
                Jni.setDeviceCallback(DecodeDeviceListener(this@BluetoothConnection,EphemerisUtil.getMyLocation(context)))
                this@BluetoothConnection.socket = socket
                //发送
                val data = Channel<ByteArray>(1)
                launch(Dispatchers.IO) {
                    for (b in data) {
                        ensureActive()
                        val packList = packs
                        if (packList != null) {
                            //往设备发送的星历
                            var lastProgress = 0
                            // 第一包发送等五秒
                            packList.forEachIndexed { i, bytes ->
                                Log.i("TAG", "connect:sendToDeviceChannel " + bytes.size)
                                writeToSocket(socket,bytes)
                                // The first pack is followed by a five-second wait and every later
                                // pack by 200 ms.
                                if (i == 0) {
                                    delay(5000)
                                } else {
                                    delay(200)
                                }
                                // 星历数据上传进度（30 ~ 100）
                                val progress = 30 + i * 100 * 7 / packList.size / 10
                                // Maps the pack index onto 30..99 using integer division: with 10
                                // packs, i=5 gives 30+3500/10/10 = 65 and the last, i=9, gives 93.
                                // The final 100 is sent after the loop.
                                if (lastProgress != progress) {
                                    lastProgress = progress
                                    progressListener?.onProgress(progress)
                                }
                            }
                            progressListener?.onProgress(100)

                            // Clearing packs means later items are written directly, with no
                            // second upload.
                            packs = null
                        }
                        writeToSocket(socket,b)
                    }
                }
                this@BluetoothConnection.dataChannel = data
                //接收
                val outputChannel = Channel<ByteArray>(5)
                //注入数据
                launch {
                    // Received chunks are injected one at a time, in the order they were read.
                    for (b in outputChannel) {
                        ensureActive()
                        Jni.injectData(b)
                    }
                }
                this@BluetoothConnection.outputChannel = outputChannel

                // Keeps calling sendReset once per second until the device has reported
                // deviceInfo.
                launch {
                    while (deviceInfo == null) {
                        delay(1000)
                        sendReset()
                    }
                }

                // The buffer is reused on every read, so copyOf gives each queued chunk its own
                // array. The loop ends only by an exception, such as a failed read after the
                // socket is closed, or ensureActive after cancellation.
                val buffer = ByteArray(1024)
                while (true) {
                    ensureActive()
                    val read = socket.inputStream.read(buffer)
                    if (read > 0) {
                        val bs = buffer.copyOf(read)

                        // When all five channel slots are full, trySendBlocking blocks this loop,
                        // so reading pauses until injection catches up.
                        this@BluetoothConnection.outputChannel?.trySendBlocking(bs)
                    }
                }
            } catch (e: Exception) {
                handleError(1111,e.message ?: "")
                e.printStackTrace()
                notifyConnectionState(false)
                disconnect()
            }
        }

    }

    /**
     * Runs the base cleanup first, then closes and drops the socket.
     */
    override fun disconnect() {
        super.disconnect()
        LogUtil.i("bluetooth device disconnect")
        socket?.close()
        socket = null
    }
}
