/*
 * Each value equals 1000 divided by the rate in the name, e.g. HZ_5 holds 200.
 */
package com.lanlanix.device.device;

/**
* @describe 设备间隔工作
*/
public enum DeviceInterval {
    HZ_1(1000), HZ_5(200), HZ_10(100);

    public final int value;

    DeviceInterval(int value) {
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }
}
