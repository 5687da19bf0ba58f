/*
 * Callback that receives a signal strength reading as an int.
 */
package com.lanlanix.device.listener;

/**
* @describe 信号强度回调
*/
public interface RSSIListener {

    void onRSSIReceiver(int rssi);
}
