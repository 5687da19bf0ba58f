/*
 * Passes the outcome of a USB permission request with the GRANT_USB action to a callback, then
 * unregisters itself so it fires once; a missing grant extra counts as denied.
 */
package com.lanlanix.device

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbManager

class UsbPermissionReceiver(private val callback: (Boolean) -> Unit)
    : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if("com.lanlanix.device.GRANT_USB" == intent.action){
            callback.invoke(intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false));
            context.unregisterReceiver(this);
        }
    }

}
