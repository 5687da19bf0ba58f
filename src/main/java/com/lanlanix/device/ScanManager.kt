/*
 * Finds devices over USB serial and Bluetooth discovery, and wraps each match in a Device subclass
 * for an OnScanListener. The USB probe runs at once and reports straight away. Bluetooth results
 * arrive later through ScanReceiver, which filters them by name prefix and maps each one with
 * getDevice. The single listener lives in currentListener: scanBluetoothDevice sets it,
 * cancelDiscovery clears it and the receiver reads it, so a new Bluetooth scan replaces the
 * earlier caller.
 */
package com.lanlanix.device

import android.Manifest
import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.hardware.usb.UsbManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.hoho.android.usbserial.driver.Ch34xSerialDriver
import com.hoho.android.usbserial.driver.ProbeTable
import com.hoho.android.usbserial.driver.UsbSerialProber
import com.lanlanix.device.listener.OnScanListener
import com.lanlanix.device.uitl.LogUtil

object ScanManager {

    /**
     * Read by ScanReceiver on every ACTION_FOUND; while it is null, found devices are dropped, as
     * after cancelDiscovery.
     */
    private var currentListener: OnScanListener? = null

    /**
     * The receiver last registered on the application context, kept so the next Bluetooth scan can
     * unregister it before registering a new one.
     */
    private var scanReceiver: BroadcastReceiver? = null

    /**
     * Always yields a BluetoothConnection whatever the device type, or null when no
     * BluetoothManager is available; getRemoteDevice throws IllegalArgumentException for a
     * malformed address.
     */
    @JvmStatic
    fun getDevice(context: Context, mac:String):Device?{
        val bluetoothManager = ContextCompat.getSystemService(context, BluetoothManager::class.java)
        var device: Device? = null
        if (bluetoothManager != null) {
            val bluetoothAdapter = bluetoothManager.adapter
            val socketDevice = bluetoothAdapter.getRemoteDevice(mac)
            device = BluetoothConnection(socketDevice)
        }
        return device
    }

    /**
     * Picks the wrapper from the reported type and name. Type 2 with a BDL prefix takes the
     * SDK-dependent branch, and type 2 with WHand, ZTSZ or Tv gets CompatBluetoothDevice. Other
     * type 2 names get LanlanixBLEDevice, and every other type gets BluetoothConnection; for
     * example, a type 2 device named ZTSZ-01 returns CompatBluetoothDevice.
     */
    fun getDevice(device: BluetoothDevice): Device{
        return if (device.type == 2) {
            if (device.name.startsWith("BDL")) {
                // "BDL" devices get BleDevice2 from Android 10 (Q) up, and LanlanixBLEDevice with
                // GattUuidConfig below that.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    BleDevice2(device)
                }else{
                    LanlanixBLEDevice(device, GattUuidConfig())
                }
            }else{
                if (device.name.startsWith("WHand") || device.name.startsWith("ZTSZ")
                    || device.name.startsWith("Tv")) {
                    return CompatBluetoothDevice(device)
                }
                LanlanixBLEDevice(device, GattUuidConfig())
            }
        } else {
            BluetoothConnection(device)
        }
    }

    @JvmStatic
    fun cancelDiscovery(context: Context) {
        // Cleared before any early return, so later results are dropped even when Bluetooth is off
        // or unavailable.
        currentListener = null
        val bluetoothManager = ContextCompat.getSystemService(context, BluetoothManager::class.java) ?: return
        val bluetoothAdapter = bluetoothManager.adapter
        if (bluetoothAdapter.state != BluetoothAdapter.STATE_ON) return

        bluetoothAdapter.cancelDiscovery()
    }

    /**
     * 蓝牙搜索
     */
    @SuppressLint("MissingPermission")
    @JvmStatic
    fun scanBluetoothDevice(context: Context, callback: OnScanListener){
        // Stops any discovery already running before the listener and receiver are swapped.
        stopScan(context)
        val bluetoothManager = ContextCompat.getSystemService(context, BluetoothManager::class.java) ?: return
        val bluetoothAdapter = bluetoothManager.adapter
        if (bluetoothAdapter.state != BluetoothAdapter.STATE_ON) return

        currentListener = callback

        //注册蓝牙扫描广播
        scanReceiver?.let { context.applicationContext.unregisterReceiver(it) }
        // Any earlier scan's receiver is unregistered just above, so only one ScanReceiver stays
        // registered at a time.
        val receiver = getReceiver()
        scanReceiver = receiver
        // Registered on the application context so it does not depend on the caller's context;
        // DISCOVERY_STARTED is received but ignored.
        context.applicationContext.registerReceiver(receiver, IntentFilter(BluetoothDevice.ACTION_FOUND).apply {
            addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED)
        })

        //蓝牙扫描
        if (bluetoothAdapter.isDiscovering) bluetoothAdapter.cancelDiscovery()
        // Discovery still in progress is cancelled first, so each call begins a fresh discovery
        // round.
        bluetoothAdapter.startDiscovery()
    }

    @JvmStatic
    fun scanDevice(context: Context, callback: OnScanListener){

        // The serial probe reports synchronously before Bluetooth discovery starts, so USB matches
        // reach callback first.
        scanSerialDevice(context, callback)
        scanBluetoothDevice(context, callback)

    }

    @JvmStatic
    fun scanSerialDevice(context: Context, callback: OnScanListener){

        val usbManager = ContextCompat.getSystemService(context, UsbManager::class.java) ?: return
        //扫描USB 设备
        //Using custom ProbeTable
        val customTable = ProbeTable()
        // Maps vendor and product ID pairs to drivers; only USB devices matching these three pairs
        // are found.
        customTable.addProduct(0x0483, 0x5740, CdcAcmMultipleConfigSerialDriver::class.java)
        customTable.addProduct(0x1A86, 0x7523, Ch34xSerialDriver::class.java)
        customTable.addProduct(0x1A86, 0x5523, Ch34xSerialDriver::class.java)

        val availableDrivers = UsbSerialProber(customTable).findAllDrivers(usbManager)
        if (availableDrivers.isEmpty()){
            return
        }
        // Only the first matching driver is reported, so with two adapters attached the second
        // never reaches callback.
        val driver = availableDrivers[0]
        LogUtil.i("scan serial receive ${driver.device.deviceName}  ")
        val device = UsbSerialDevice(driver)
        callback.onScanDevice(device)
    }

    @JvmStatic
    fun stopScan(context: Context) {
        val bluetoothManager = ContextCompat.getSystemService(context, BluetoothManager::class.java) ?: return
        val bluetoothAdapter = bluetoothManager.adapter

        // Without BLUETOOTH_SCAN granted, the method returns without cancelling discovery.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED)
            return

        if (bluetoothAdapter.isDiscovering) {
            LogUtil.i("scan stop ")
            bluetoothAdapter.cancelDiscovery()
        }
    }

    fun getReceiver():BroadcastReceiver{
        return ScanReceiver()
    }

    /**
     * Null or empty names fail; otherwise a name passes if it starts with any listed prefix, e.g.
     * "D30-A" passes and "X-D30" fails.
     */
    fun checkDeviceName(deviceName: String?): Boolean {
        if (deviceName.isNullOrEmpty()) return false
        return deviceName.startsWith("LSG") || deviceName.startsWith("Lanlanix")
                || deviceName.startsWith("WHand")  || deviceName.startsWith("LTK") || deviceName.startsWith("BDP")
                || deviceName.startsWith("BDB") || deviceName.startsWith("BDL") || deviceName.startsWith("ZTSZ")
                || deviceName.startsWith("Tv500u") || deviceName.startsWith("D30")
    }

    class ScanReceiver : BroadcastReceiver() {
        @SuppressLint("MissingPermission")
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                BluetoothAdapter.ACTION_DISCOVERY_STARTED -> {
                    return
                }
                BluetoothDevice.ACTION_FOUND -> {
                    // Broadcasts without a device extra are ignored.
                    val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE) ?: return
                    val deviceName = device.name
                    val isMatch = checkDeviceName(deviceName)
                    if (!isMatch) return
                    LogUtil.i("scan bluetooth receive $deviceName  type:${device.type}")
                    // Nothing is delivered if cancelDiscovery cleared the listener while this
                    // receiver is still registered.
                    currentListener?.onScanDevice(getDevice(device))
                }
            }
        }
    }
}
