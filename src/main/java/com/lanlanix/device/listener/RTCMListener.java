package com.lanlanix.device.listener;

/**
* @describe 设备输出的差分数据回调
*/
public interface RTCMListener {

    /**
     * @param rtcmType 数据中各电文的类型
     * @param data 差分数据
     */
    void onRTCMReceiver(int[] rtcmType, byte[] data);

    void onSFRReceiver(byte[] data);
}
