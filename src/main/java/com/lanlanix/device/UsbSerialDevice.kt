/*
 * Links a USB serial receiver, driven through the usb-serial-for-android library, to the native
 * Jni layer. connect opens the port at once if permission is already held; otherwise it requests
 * permission and opens the port only when granted. openPort starts a reader whose bytes flow
 * through a five-slot channel into Jni.injectData, and a coroutine drains dataChannel, writing
 * each payload to the port after any pending packs. The ioManager field also acts as a flag:
 * disconnect clears it so that the reader's later failure is not reported as a lost connection.
 */
package com.lanlanix.device

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbManager
import android.os.Build
import android.util.Log
import androidx.core.content.ContextCompat
import com.hoho.android.usbserial.driver.UsbSerialDriver
import com.hoho.android.usbserial.driver.UsbSerialPort
import com.hoho.android.usbserial.util.SerialInputOutputManager
import com.lanlanix.device.uitl.DeviceType
import com.lanlanix.device.uitl.EphemerisUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

class UsbSerialDevice(val driver: UsbSerialDriver) : RtkDevice() {

    var serialPort: UsbSerialPort? = null

    @Volatile
    private var ioManager: SerialInputOutputManager? = null

    init {
        mAddress = driver.device.deviceName
    }

    override fun getName(): String = driver.device.deviceName

    override fun getDeviceType(): DeviceType = DeviceType.USB


    private fun openPort(usbManager: UsbManager) {
        // If no connection can be opened, nothing is started and no connection state is reported.
        val connection = usbManager.openDevice(driver.device) ?: return
        // Only the driver's first port is used.
        val port = driver.ports[0]
        port.open(connection)
        port.dtr = true
        val di = SerialInputOutputManager(port, object : SerialInputOutputManager.Listener {
            override fun onNewData(data: ByteArray?) {
                data?.let {
                    // Bytes that arrive before the coroutine below assigns outputChannel are
                    // dropped here.
                    val channel = outputChannel ?: return
                    // trySendBlocking blocks the reader thread while all five channel slots are
                    // full, so incoming data waits instead of being lost.
                    channel.trySendBlocking(it)
                }
            }

            override fun onRunError(e: Exception) {
                e.printStackTrace()
                // The reader fails once disconnect has closed the port; that is no lost connection.
                if (ioManager == null) return
                notifyConnectionState(false)
                disconnect()
            }
        })
        ioManager = di
        di.start()
        serialPort = port
        // connect checks this job and returns early while it is set.
        job = CoroutineScope(Dispatchers.IO).launch(Dispatchers.IO) {
            val outputChannelTemp = Channel<ByteArray>(5)
            launch {
                for (byteArray in outputChannelTemp) {
                    ensureActive()
                    Jni.injectData(byteArray)
                }
            }
            outputChannel = outputChannelTemp
            launch {
                // The reset is sent 500 ms after launch, running alongside the channel setup
                // below.
                delay(500)
                sendReset()
            }
            // BUFFERED gives the channel the library's default capacity, so callers can queue
            // several writes without suspending.
            val sendToDeviceChannelTemp = Channel<ByteArray>(Channel.BUFFERED)
            launch {
                for (byteArray in sendToDeviceChannelTemp) {
                    ensureActive()
                    // Pending packs go out before the queued data; the first one is followed by a pause
                    packs?.let { oldPacks ->
                        oldPacks.forEachIndexed { i, bytes ->
                            Log.i("TAG", "connect:sendToDeviceChannel ${bytes.size}")
                            try {
                                serialPort?.write(bytes, 500)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            if (i == 0) {
                                // Only the first pack is followed by a wait. With three packs,
                                // pack 0 is written, then there is a 5 s pause, then packs 1 and 2
                                // are written back to back.
                                delay(5000)
                            }
                        }
                        // Clearing packs ensures they are sent only once, ahead of the first
                        // queued payload.
                        packs = null
                    }
                    try {
                        // Each write has a 500 ms timeout. A failure is printed and the loop moves
                        // on to the next payload.
                        serialPort?.write(byteArray, 500)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            dataChannel = sendToDeviceChannelTemp

        }
        // This is reported right after launch, before outputChannel and dataChannel are
        // necessarily assigned.
        notifyConnectionState(true)
    }

    override fun onDataReceived(byteArray: ByteArray) {
        Jni.injectFixData(byteArray)
    }


    override fun connect(context: Context) {
        super.connect(context)
        // A repeated call returns here, after super.connect, and skips the callback registration
        // at the end.
        if (job != null)
            return
        val usbManager = ContextCompat.getSystemService(context, UsbManager::class.java)
        if (usbManager != null) {
            if (usbManager.hasPermission(driver.device)) {
                openPort(usbManager)
            } else {
                val action = "com.lanlanix.device.GRANT_USB"
                val filter = IntentFilter()
                filter.addAction(action)
                context.registerReceiver(UsbPermissionReceiver { b ->
                    if (b) {
                        openPort(usbManager)
                    }
                }, filter)
                @SuppressLint("WrongConstant") val pendingIntent = PendingIntent.getBroadcast(
                    context,
                    0,
                    Intent(action).setPackage(context.packageName),
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        // On Android 12 and later the intent must be mutable so the system can add
                        // the permission result to it.
                        PendingIntent.FLAG_MUTABLE
                    } else {
                        PendingIntent.FLAG_UPDATE_CURRENT
                    }
                )
                ContextCompat.getSystemService(context, UsbManager::class.java)
                    ?.requestPermission(driver.device, pendingIntent)
            }
        }
        // This runs whether the port was opened, permission is pending, or no UsbManager was
        // found.
        val location = EphemerisUtil.getMyLocation(context)
        Jni.setDeviceCallback(DecodeDeviceListener(this, location = location))
    }

    override fun disconnect() {
        super.disconnect()
        // ioManager is cleared before the port is closed, so the reader's resulting error makes
        // onRunError return early.
        ioManager = null
        serialPort?.let {
            it.close()
            serialPort = null
        }

    }

}
