/*
 * Passes Bluetooth link events to one optional listener. An ACL connection calls onConnect and an
 * ACL disconnection calls onDisConnect, each with the device taken from the intent. Any other
 * action is ignored, and with no listener set the two events are only logged.
 */
package com.garralin.cloudquery_leader.location;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * 蓝牙设备连接/断开广播（ACTION_ACL_CONNECTED、ACTION_ACL_DISCONNECTED），转给 OnBleConnectListener
 */
public class BlueToothConnectReceiver extends BroadcastReceiver {
    private final static String TAG = "BlueToothConnect";

    public interface OnBleConnectListener {
        void onConnect(BluetoothDevice device);

        void onDisConnect(BluetoothDevice device);
    }

    private OnBleConnectListener onBleConnectListener;

    public void setOnBleConnectListener(OnBleConnectListener onBleConnectListener) {
        this.onBleConnectListener = onBleConnectListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The device is read before the action check and is null when the intent carries no
        // EXTRA_DEVICE. It is passed to the listener unchanged.
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
            Log.d(TAG, "蓝牙设备已连接");
            if (onBleConnectListener != null) {
                onBleConnectListener.onConnect(device);
            }
        } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
            Log.d(TAG, "蓝牙设备已断开");
            if (onBleConnectListener != null) {
                onBleConnectListener.onDisConnect(device);
            }
        }
    }
}
