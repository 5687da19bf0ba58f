/*
 * Maps Bluetooth adapter state broadcasts to one callback per state on an optional listener. Only
 * ACTION_STATE_CHANGED is handled, and only while a listener is set.
 */
package com.garralin.cloudquery_leader.location;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 蓝牙开关状态广播（ACTION_STATE_CHANGED），按状态转给 OnBlueToothStateListener
 */
public class BlueToothStateReceiver extends BroadcastReceiver {

    public interface OnBlueToothStateListener {
        void onStateOff();

        void onStateOn();

        void onStateTurningOff();

        void onStateTurningOn();
    }

    private OnBlueToothStateListener onBlueToothStateListener;

    public void setOnBlueToothStateListener(OnBlueToothStateListener onBlueToothStateListener) {
        this.onBlueToothStateListener = onBlueToothStateListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Returns early when no listener is registered, so broadcasts that arrive before
        // setOnBlueToothStateListener are dropped, not queued.
        if (onBlueToothStateListener == null || !BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
            return;
        }
        // A missing EXTRA_STATE reads as 0, which matches none of the four adapter state
        // constants, so no callback runs. Any other unlisted value is ignored the same way.
        switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0)) {
            case BluetoothAdapter.STATE_OFF:
                onBlueToothStateListener.onStateOff();
                break;
            case BluetoothAdapter.STATE_ON:
                onBlueToothStateListener.onStateOn();
                break;
            case BluetoothAdapter.STATE_TURNING_OFF:
                onBlueToothStateListener.onStateTurningOff();
                break;
            case BluetoothAdapter.STATE_TURNING_ON:
                onBlueToothStateListener.onStateTurningOn();
                break;
        }
    }
}
