/*
 * Three connection kinds a device may use: BLE, BLUETOOTH and USB.
 */
package com.lanlanix.device.uitl;

/**
* @describe 设备连接方式
*/
public enum DeviceType {
    BLE, BLUETOOTH, USB
}
