/*
 * Hooks external positioning hardware into the app. It reports whether a Lanlanix device or
 * another BLE device is connected. It registers broadcast receivers for Lanlanix events and for
 * Bluetooth adapter, bonding and connection changes. It starts Lanlanix Bluetooth or USB setup
 * once the scan permission is present. Lanlanix events and the Bluetooth close and
 * discovery-finished events become GwLocListener calls, while the other receiver callbacks only
 * log. Each receiver is kept in a field of the shared instance so that the matching unregister
 * method can remove it, and Android requires that removal to use the same context that registered
 * it.
 */
package com.garralin.cloudquery_leader.location;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.garralin.cloudquery_leader.location.precise.GwLocDeviceType;
import com.garralin.cloudquery_leader.location.precise.GwLocListener;
import com.garralin.cloudquery_leader.location.precise.GwLocSource;
import com.garralin.cloudquery_leader.util.lanlanix.LanlaNixUtil;
import com.lanlanix.device.uitl.DeviceType;
import ble.BleConnectionManager;

public class GwAdditionLocUtils {
    private final static String TAG = "GwAdditionLocUtils";
    private BlueToothReceiver blueToothReceiver;
    private BlueToothConnectReceiver blueToothConnectReceiver;
    private BlueToothStateReceiver blueToothStateReceiver;
    private LanlaNixReceiver lanlaNixReceiver;
    /**
     * Each receiver field holds only the most recently registered receiver of its kind, so
     * registering twice before unregistering leaves the first receiver with no handle here.
     */
    private static GwAdditionLocUtils INSTANCE;

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized GwAdditionLocUtils getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new GwAdditionLocUtils();
        }
        return INSTANCE;
    }

    /**
     * True when either a Lanlanix device or another BLE device reports a connection; Lanlanix is
     * checked first.
     */
    public boolean hasLocDeviceConnected(Context context){
        return isLanlaNixConnected(context) || isOtherBleConnected();
    }

    /**
     * 检查精准定位设备是否已连接
     * @return
     */
    public boolean isOtherBleConnected() {
        // Delegates to the BleConnectionManager singleton, so this check needs no Context.
        return BleConnectionManager.getInstance().isConnected();
    }

    public boolean isLanlaNixConnected(Context context) {
        // Gets the LanlaNixUtil instance through the context and asks it for its connection state.
        LanlaNixUtil lanlaNixUtil = LanlaNixUtil.getInstance(context);
        return lanlaNixUtil.isConnected();
    }

    /**
     * Receives broadcasts with action "lanlanix.device". Every event is reported with source
     * BeidouProbe, and the listener may be null.
     */
    public void registLanlanixReceiver(Context context, GwLocListener listener) {
        // The listener is attached before registerReceiver, so no broadcast can arrive while the
        // receiver has no listener. Device types are mapped through LanlaNixUtil.toGwLocDeviceType
        // before they reach the GwLocListener.
        lanlaNixReceiver = new LanlaNixReceiver();
        lanlaNixReceiver.setOnLanlaNixListener(new LanlaNixReceiver.OnLanlaNixListener() {
            @Override
            public void onConnected(DeviceType deviceType, String deviceName) {
                Log.d(TAG, "onConnected: ");
                if(listener != null){
                    listener.onConnected(GwLocSource.BeidouProbe, LanlaNixUtil.toGwLocDeviceType(deviceType), deviceName);
                }
            }

            @Override
            public void onDisconnect(DeviceType deviceType, String deviceName) {
                Log.d(TAG, "onDisconnect: ");
                if(listener != null){
                    listener.onDisconnect(GwLocSource.BeidouProbe, LanlaNixUtil.toGwLocDeviceType(deviceType));
                }
            }

            @Override
            public void onGetLocation(GwLocation gwLocation) {
                Log.d(TAG, "onGetLocation: ");
                if(listener != null){
                    listener.onGetLocation(gwLocation);
                }
            }
        });
        IntentFilter filter = new IntentFilter("lanlanix.device");
        context.registerReceiver(lanlaNixReceiver, filter);
    }

    /**
     * Both ACL callbacks here only log, and nothing reaches a GwLocListener. The receiver's
     * listener is set right after registration.
     */
    public void registerBlueToothConnectReceiver(Activity context) {
        blueToothConnectReceiver = new BlueToothConnectReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);//连接
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);//断开
        context.registerReceiver(blueToothConnectReceiver, filter);
        blueToothConnectReceiver.setOnBleConnectListener(new BlueToothConnectReceiver.OnBleConnectListener() {
            @Override
            public void onConnect(BluetoothDevice device) {
                Log.d(TAG, "onConnect: ");
            }

            @Override
            public void onDisConnect(BluetoothDevice device) {
                Log.d(TAG, "onDisConnect: ");
            }
        });
    }

    public void registerBlueToothReceiver(Activity context, GwLocListener listener) {
        blueToothReceiver = new BlueToothReceiver();
        IntentFilter filter = new IntentFilter();
        // Integer.MAX_VALUE is the highest priority an IntentFilter can carry, so this receiver is
        // placed first when one of these actions arrives as an ordered broadcast.
        int priority = 2147483647;
        filter.setPriority(priority);
        filter.addAction(BluetoothDevice.ACTION_FOUND);//发现设备
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);//设备配对状态改变
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);//耳机断开
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);//耳机连接
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);//蓝牙连接断开
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);//蓝牙搜索结束
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);//蓝牙开关状态
        filter.addAction("android.bluetooth.BluetoothAdapter.STATE_OFF");//关闭蓝牙
        filter.addAction("android.bluetooth.BluetoothAdapter.STATE_ON");//打开蓝牙
        context.registerReceiver(blueToothReceiver, filter);
        blueToothReceiver.setOnBleListener(new BlueToothReceiver.OnBleListener() {
            @Override
            public void onBluetoothClose() {
                Log.d(TAG, "onBluetoothClose: ");
                if(listener != null){
                    // A closed adapter is reported as a Bluetooth-type disconnect with a null
                    // source, so the listener must accept a null source here.
                    listener.onDisconnect(null, GwLocDeviceType.Bluetooth);
                }
            }

            @Override
            public void onBluetoothOpen() {
                Log.d(TAG, "onBluetoothOpen: ");
            }

            @Override
            public void onConnect(BluetoothDevice device) {
                Log.d(TAG, "onConnect: ");
            }

            @Override
            public void onDisConnect(BluetoothDevice device) {
                Log.d(TAG, "onDisConnect: ");
            }

            @Override
            public void onDiscoveryFinish() {
                Log.d(TAG, "onDiscoveryFinish: ");
                // Only the end of discovery is forwarded; found devices, connects and disconnects
                // are just logged.
                if(listener != null){
                    listener.onDiscoveryFinish();
                }
            }

            @Override
            public void onFindDevice(BluetoothDevice device) {
                Log.d(TAG, "onFindDevice: " + device.getName() + ", " + device.getAddress());
            }
        });
    }

    /**
     * All four adapter-state callbacks only log.
     */
    public void registerBlueToothStateReceiver(Activity context) {
        blueToothStateReceiver = new BlueToothStateReceiver();
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        context.registerReceiver(blueToothStateReceiver, filter);
        blueToothStateReceiver.setOnBlueToothStateListener(new BlueToothStateReceiver.OnBlueToothStateListener() {
            @Override
            public void onStateOff() {
                Log.d(TAG, "onStateOff: ");
            }

            @Override
            public void onStateOn() {
                Log.d(TAG, "onStateOn: ");
            }

            @Override
            public void onStateTurningOff() {
                Log.d(TAG, "onStateTurningOff: ");
            }

            @Override
            public void onStateTurningOn() {
                Log.d(TAG, "onStateTurningOn: ");
            }
        });
    }

    public void startScanLanlanixDevice(Context context, GwLocListener listener) {
        //用蓝牙扫描权限来判断是否已获取权限
        boolean hasPermission = true;
        // On Android 12 (Build.VERSION_CODES.S) and later, BLUETOOTH_SCAN must be granted. Without
        // it the method returns silently, neither starting the scan nor calling the listener.
        // Below that version the check is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(context,  Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
            hasPermission = false;
        }
        if (hasPermission) {
            LanlaNixUtil lanlaNixUtil = LanlaNixUtil.getInstance(context);
            lanlaNixUtil.initLanlaNix(listener);
        }
    }

    public void startScanLanlanixUsbDevice(Context context, GwLocListener listener) {
        //用蓝牙扫描权限来判断是否已获取权限
        boolean hasPermission = true;
        // USB setup is gated by the same Bluetooth scan permission, so on Android 12 and later a
        // missing BLUETOOTH_SCAN grant also blocks it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(context,  Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
            hasPermission = false;
        }
        if (hasPermission) {
            LanlaNixUtil lanlaNixUtil = LanlaNixUtil.getInstance(context);
            lanlaNixUtil.initUsbLanlaNix(listener);
        }
    }

    public void unregistLanlanixReceiver(Context context) {
        if (lanlaNixReceiver != null) {
            // Exceptions from unregistering, such as an IllegalArgumentException for a receiver
            // not registered on this context, are caught. The field is then cleared, so a second
            // call does nothing.
            try {
                context.unregisterReceiver(lanlaNixReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            lanlaNixReceiver = null;
        }
    }

    public void unregisterBlueToothConnectReceiver(Activity context) {
        // Call once per registration: the field is kept and nothing is caught, so a repeated call
        // hands an already unregistered receiver to unregisterReceiver, which throws
        // IllegalArgumentException.
        if(blueToothConnectReceiver != null){
            context.unregisterReceiver(blueToothConnectReceiver);
        }
    }

    public void unregisterBlueToothReceiver(Activity context) {
        if (blueToothReceiver != null) {
            try {
                context.unregisterReceiver(blueToothReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            blueToothReceiver = null;
        }
    }

    public void unregisterBlueToothStateReceiver(Activity context) {
        // Same rule as the connect receiver: call once per registration, since the field is kept
        // and exceptions are not caught.
        if(blueToothStateReceiver != null){
            context.unregisterReceiver(blueToothStateReceiver);
        }
    }
}
