/*
 * Broadcast receiver that logs Bluetooth adapter and device events and forwards some of them to
 * one optional OnBleListener. The adapter on and off states, discovery finished and device found
 * reach the listener. Bond changes, ACL connect and disconnect and the two turning states are only
 * logged, and this class never calls onConnect or onDisConnect. For each found device it also logs
 * the name, type, address, bond state, major class and a distance estimated from RSSI.
 */
package com.garralin.cloudquery_leader.location;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.util.Formatter;

public class BlueToothReceiver extends BroadcastReceiver {
    private final static String TAG = "BlueToothReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A String switch on a null action would throw NullPointerException, so null and empty
        // actions return here.
        if (TextUtils.isEmpty(action)) {
            Log.d(TAG, "onReceive intent.getAction == null!");
            return;
        }
        switch (action) {
            case BluetoothAdapter.ACTION_STATE_CHANGED:
            // Both adapter actions share one state switch. EXTRA_STATE defaults to 0, which
            // matches none of the cases, so a missing extra is only logged.
            case BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED:
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                Log.d(TAG, "onReceive: 蓝牙state="+ state);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        Log.d(TAG, "onReceive: 蓝牙已经关闭");
                        if (onBleListener != null) {
                            onBleListener.onBluetoothClose();
                        }
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        Log.d(TAG, "onReceive: 蓝牙正在关闭");
                        break;
                    case BluetoothAdapter.STATE_ON:
                        Log.d(TAG, "onReceive: 蓝牙已经打开");
                        if (onBleListener != null) {
                            onBleListener.onBluetoothOpen();
                        }
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        Log.d(TAG, "onReceive: 蓝牙正在打开");
                        break;
                }
                break;
            case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
                Log.d(TAG, "蓝牙设备连接状态变化");
                break;
            case BluetoothDevice.ACTION_ACL_CONNECTED:
                Log.d(TAG, "蓝牙链接");
                break;
            case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                Log.d(TAG, "蓝牙断开");
                break;
            case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                Log.d(TAG, "扫描结束------扫描到的总设备");
                if (onBleListener != null) {
                    onBleListener.onDiscoveryFinish();
                }
                break;
            case BluetoothDevice.ACTION_FOUND: {
                // Assumes every ACTION_FOUND intent carries EXTRA_DEVICE, because the device and
                // its BluetoothClass are dereferenced directly.
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                Log.d(TAG, "找到设备" + device.getName() + "---type: " + device.getType() + "---address: " + device.getAddress() + "---" + device.getBondState());
                // getAlias exists only from API 30, so the alias is logged only on those versions.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.R){
                    Log.d(TAG, "找到设备" + device.getName() + "---alias: " + device.getAlias());
                }
                Log.d(TAG, "找到设备---major: " + getMajorDesc(device.getBluetoothClass().getMajorDeviceClass()));

                Bundle b = intent.getExtras();
                // Bundle.getShort returns 0 when EXTRA_RSSI is absent, which makes the estimate
                // below (0 - 59) / 25 = -2.36, or about 0.0044 m.
                short rssi = b.getShort(BluetoothDevice.EXTRA_RSSI);
                int iRssi = Math.abs(rssi);
                // 由信号强度估算距离
                double power = (iRssi - 59) / 25.0;
                // format returns the Formatter itself, and toString yields the value rounded to
                // two decimals.
                Formatter f = new Formatter();
                Log.d(TAG, "onReceive: 蓝牙设备距离为"+f.format("%.2f", Math.pow(10, power)).toString()+"m");
                if (onBleListener != null) {
                    onBleListener.onFindDevice(device);
                }
                break;
            }
        }
    }

    /**
     * @param majorClass 主设备类别
     */
    public static String getMajorDesc(int majorClass) {
        // Maps a BluetoothClass major constant to its constant name for logging. Any other value
        // yields "Unknown", so this empty start value is always replaced.
        String desc = "";
        switch (majorClass) {
            case BluetoothClass.Device.Major.AUDIO_VIDEO:
                desc="AUDIO_VIDEO";
                break;
            case BluetoothClass.Device.Major.COMPUTER:
                desc="COMPUTER";
                break;
            case BluetoothClass.Device.Major.HEALTH:
                desc="HEALTH";
                break;
            case BluetoothClass.Device.Major.IMAGING:
                desc="IMAGING";
                break;
            case BluetoothClass.Device.Major.MISC:
                desc="MISC";
                break;
            case BluetoothClass.Device.Major.NETWORKING:
                desc="NETWORKING";
                break;
            case BluetoothClass.Device.Major.PERIPHERAL:
                desc="PERIPHERAL";
                break;
            case BluetoothClass.Device.Major.PHONE:
                desc="PHONE";
                break;
            case BluetoothClass.Device.Major.TOY:
                desc="TOY";
                break;
            case BluetoothClass.Device.Major.UNCATEGORIZED:
                desc="UNCATEGORIZED";
                break;
            case BluetoothClass.Device.Major.WEARABLE:
                desc="WEARABLE";
                break;
            default:
                desc="Unknown";
                break;
        }

        return desc;
    }

    /**
     * Single listener slot that is null until set. Every call site checks for null, so with no
     * listener the events are only logged.
     */
    private OnBleListener onBleListener;

    public interface OnBleListener {
        /**
         * 扫描到蓝牙设备
         *
         * @param device 蓝牙设备
         */
        void onFindDevice(BluetoothDevice device);

        /**
         * 蓝牙设备连接
         *
         * @param device 蓝牙设备
         */
        void onConnect(BluetoothDevice device);

        /**
         * 蓝牙设备断开
         *
         * @param device 蓝牙设备
         */
        void onDisConnect(BluetoothDevice device);

        /**
         * 打开蓝牙
         */
        void onBluetoothOpen();

        /**
         * 关闭蓝牙
         */
        void onBluetoothClose();

        /**
         * 扫描结束
         */
        void onDiscoveryFinish();
    }

    /**
     * Replaces any earlier listener; passing null stops forwarding.
     */
    public void setOnBleListener(OnBleListener onBleListener) {
        this.onBleListener = onBleListener;
    }

}
