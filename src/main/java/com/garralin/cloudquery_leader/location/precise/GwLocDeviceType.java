/*
 * Kinds of link a positioning device uses: USB, Bluetooth or BLE.
 */
package com.garralin.cloudquery_leader.location.precise;

public enum GwLocDeviceType {
    Usb,
    Bluetooth,
    Ble,
}
