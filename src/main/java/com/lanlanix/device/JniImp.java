/*
 * Single entry point to the native library "device", whose code implements every method here.
 * Listeners passed to setDeviceCallback and setPackCallback receive calls from the native side.
 * The other methods push settings, raw data or credentials into it, or parse data through it.
 */
package com.lanlanix.device;

import com.lanlanix.device.listener.DeviceListener;
import com.lanlanix.device.listener.PackListener;

import java.util.List;

/**
* @describe jni调用实现类
*/
public final class JniImp {

    /**
     * Shared instance; the native methods are instance methods, so callers go through it.
     */
    public static final JniImp INSTANCE = new JniImp();

    static {
        // Runs once when the class is initialized, before INSTANCE or any native method can be
        // used; if the library cannot be loaded, an UnsatisfiedLinkError is thrown here.
        System.loadLibrary("device");
    }

    /**
     * C++调用java方法层
     */
    public final native void setDeviceCallback(
            DeviceListener deviceListener
    );

    /**
     * C++调用java包层方法
     */
    public final native void setPackCallback(PackListener packListener);

    /**
     * 检查固件
     */
    public final native void sendCheckFW();

    public final native void setDeviceId(String product_code, String SN);

    public final native void setRate(int rate, boolean is1Second);

    public final native void setRTCMStatus(int type, boolean isOpen);

    public final native void setLaserStatus(boolean isOpen);

    public final native void setNtripConfig(String account, int port, String ip, String mount, int version);

    public final native void setRateStr(byte[] bytes);

    public final native void setNMEAEnable(String nmea, boolean isOpen);

    public final native void setMXRate(int rate);

    public final native void setSFRRate(int rate);

    public final native void setIMURate(int rate);

    public final native double[] parseStationLocation(byte[] fixData);

    public final native int[] getRTCMType(byte[] fixData);

    public final native void startBDPA(
            String clientId,
            String accountKey,
            String username,
            String secretId,
            String secretKey,
            int regionId,
            String topic1,
            String topic2,
            boolean data1);

    public final native void injectEphemeris(
            byte[] ephemeris,
            long uptimeMillis,
            double lat,
            double lon,
            double alt,
            String imei
    );

    public final native byte[] getFixData(byte[] data);

    public final native void injectFixData(byte[] data);

    public final native List<byte[]> getFixDataList(byte[] data, int len);

    public final native void injectData(byte[] data);

    public final native byte[][] update(String filePath, String fileName);

    public final native void removeListener();

    public final native void closeDeviceNtrip();
}
