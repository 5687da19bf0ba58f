/*
 * Single-method callback that is handed an NMEA sentence as a String.
 */
package com.lanlanix.device.listener;

/**
* @describe NMEA语句回调
*/
public interface NMEAListener {

    void onReceiveNMEA(String nmea);
}
