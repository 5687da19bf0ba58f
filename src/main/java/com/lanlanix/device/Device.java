package com.lanlanix.device;

import android.content.Context;

import com.lanlanix.device.bean.DeviceInfo;
import com.lanlanix.device.device.DeviceInterval;
import com.lanlanix.device.listener.DeviceStatesListener;
import com.lanlanix.device.listener.NMEAListener;
import com.lanlanix.device.listener.ProgressListener;
import com.lanlanix.device.listener.RSSIListener;
import com.lanlanix.device.listener.RTCMListener;
import com.lanlanix.device.listener.SatelliteListener;
import com.lanlanix.device.listener.WLocationListener;
import com.lanlanix.device.uitl.DeviceType;

import org.json.JSONException;

/**
* @describe 设备接口
*/
public interface Device {

    /**
     * 名字
    * @return 设备名字
    */
    String getName();

    /**
     * 连接设备
     * @param context 上下文
     * @param coordinateSystem 坐标系
     */
    void connect(Context context,CoordinateSystem coordinateSystem);

    /**
     * 连接设备
     * @param context 上下文
     */
    void connect(Context context);

    /**
     * 断开设备
     */
    void disconnect();

    /**
     * 注册基站差分参考坐标监听
     * @param listener 监听回调
     */
    void registerRTCMAListener(RTCMListener listener);

    /**
     * 注册定位回调
     * @param listener 监听器
     */
    void registerLocationListener(WLocationListener listener);

    /**
     * 注册卫星相关回调
     * @param satelliteListener 回调
     */
    void registerSatelliteListener(SatelliteListener satelliteListener);

    /**
     * 注册设备状态回调
     * @param listener 回调
     */
    void registerSatesListener(DeviceStatesListener listener);

    /**
     * 获取设备类型
     * @return 设备类型
     */
    DeviceType getDeviceType();

    /**
     * 获取设备信息
     * @return 设备信息
     */
    DeviceInfo getDeviceInfo();

    /**
     * 获取信号强度
     * @param listener 监听
     */
    void getRssi(RSSIListener listener);

    /**
     * 获取坐标系
     * @return 坐标系
     */
    CoordinateSystem getCoordinateSystem();

    /**
     * 设置坐标系
     * @param coordinateSystem 坐标系
     */
    void setCoordinateSystem(CoordinateSystem coordinateSystem);

    /**
     * 设置账号
     * @param ip 地址
     * @param port 端口
     * @param account 用户名
     * @param password 密码
     * @param mount 源账
     */
    void setAccount(String ip, int port, String account, String password, String mount);

    /**
     * 设备设置差分账号
     * @param ip 地址
     * @param port 端口
     * @param account 用户名
     * @param password 密码
     * @param mount 源账
     */
    void setAccountToDevice(String ip, int port, String account, String password, String mount);

    /**
     * 设备是否使用cors网络作为差分源
     * @return 是否使用cors网络作为差分源
     */
    boolean isUseCors();

    /**
     * 设置工作间隔
     * @param interval 工作间隔
     */
    void setInterval(DeviceInterval interval);

    /**
     * 移除信号监听
     */
    void removeRssiListener();

    /**
     * 复位账户
     */
    void resetAccount();

    /**
     * 开启激光测距
     * @param open 是否开启激光测距
     */
    void setLaserState(boolean open);

    /**
     * 获取激光是否开启
     * @return 是否开启
     */
    Boolean isLaserOpen();

    /**
     * 开启rtcm差分数据输出
     */
    void openRTCM(RTCM[] rtcms, RTCMInterval interval);

    /**
     * 关闭rtcm差分数据输出
     */
    void closeRTCM();

    /**
     * 关闭设备内的cors模块
     */
    void closeDeviceNtrip();

    /**
     * 获取安置地点
     */
    double[] getStationLocation();

    /**
     * 升级固件
     * @param context 上下文
     * @param listener 升级回调方法
     * @throws JSONException JSONException
     */
    void updateFirmware(Context context, ProgressListener listener) throws JSONException;

    /**
     * 设置NMEA回调方法
     * @param listener 回调方法
     */
    void setNMEAListener(NMEAListener listener);

    /**
     * 设置NMEA协议开关
     * @param nmeaEnum NMEA协议
     * @param isOpen 开启
     */
    void setNMEAEnable(NMEA nmeaEnum,boolean isOpen);
}
