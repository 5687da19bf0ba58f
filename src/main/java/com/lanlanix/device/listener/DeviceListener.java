/*
 * Single callback interface for decoded receiver output: satellite arrays, device info, positions,
 * raw RTCM, SFR, IMU and NMEA payloads, battery level with charging flag, account details, laser
 * state and NTRIP replies, plus onDataReceive for bytes that go back to the device.
 */
package com.lanlanix.device.listener;

import com.lanlanix.device.bean.DeviceInfo;
import com.lanlanix.device.bean.WLocation;

import java.util.List;

/**
* @describe 解码库回调，由 native 层在解出数据时调用
*/
public interface DeviceListener {

    /**
     * 卫星信息：每颗卫星一个数组 [系统, 信号数 n, 同步, 参与解算, BML, PP, n 个载噪比, n 个信号编码]
     */
    void onSatelliteReceive(List<int[]> satelliteList);

    void onDeviceInfoReceive(DeviceInfo deviceInfo);

    void onLocationReceive(WLocation location);

    /**
     * 需要写给设备的数据
     */
    void onDataReceive(byte[] byteArray);

    void onRTCMReceive(byte[] byteArray);

    void onSFRReceive(byte[] byteArray);

    void onIMUReceive(float[] array);

    void onNMEAReceive(byte[] byteArray);

    void onBatteryInfoReceive(int power, boolean isCharging);

    void onAccountReceive(String ip, int port, String account, String mountPoint, int coordinateSystem);

    void onLaserStatusReceive(boolean open);

    void onNtripResponse(String response);
}
