package com.lanlanix.device;

/**
* @describe RTCM差分数据输出间隔
*/
public enum RTCMInterval {
    /**
     * The value is the output period in milliseconds, like DeviceInterval.
     */
    HZ_1(1000), HZ_5(200), HZ_10(100);

    public final int value;

    RTCMInterval(int value) {
        this.value = value;
    }
}
