package com.lanlanix.device.listener;

/**
* @describe 固件分包回调
*/
public interface PackListener {

    /**
     * @param packIndex 设备请求的分包序号，为空时表示全部分包已完成
     */
    void onPackCallback(int[] packIndex);
}
