/*
 * Sits between GpsLocation and the rest of the app. It creates one GpsLocation with itself as the
 * listener and forwards start, stop and query calls to it. Each GPS callback is re-broadcast to
 * its own OnGpsLocationListener list, and each sensor callback arriving here to its
 * SensorEventListener list. The orientation methods work only after setDeviceSensor, and fall back
 * to false or 0 until then. After releaseMyLocation, the methods that delegate to GpsLocation can
 * no longer be used.
 */
package com.garralin.cloudquery_leader.location;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.location.Location;
import android.os.Bundle;

import garralin.tdtlibrary.offline.GeoPointEx;
import garralin.tdtlibrary.util.GeoPoint;

import java.util.ArrayList;

/**
 * 定位服务 实现对gps实时位置监听以及设备方向传感数值的监听
 */
public class LocationService implements   GpsLocation.OnGpsLocationListener, SensorEventListener {

    /**
     * Gps定位服务
     */
    private GpsLocation mGpsLocation = null;

    /**
     * 方向传感器
     */
    private DeviceSensor mDeviceSensor = null;

    /**
     * Kept in registration order without duplicates; dispatch walks the list from last to first.
     */
    private ArrayList<GpsLocation.OnGpsLocationListener> mGpsListeners = new ArrayList<GpsLocation.OnGpsLocationListener>();
    /**
     * Same rules as the GPS list, applied to orientation callbacks.
     */
    private ArrayList<SensorEventListener> mOrientationListeners = new ArrayList<SensorEventListener>();

    /**
     * 启动实时定位
     */
    public boolean enableMyLocation() {
        return mGpsLocation.enableMyLocation();
    }

    /**
     * 停止实时定位
     */
    public void disableMyLocation() {
        mGpsLocation.disableMyLocation();
    }

    /**
     * 释放Gps定位器
     */
    public void releaseMyLocation() {
        mGpsLocation.releaseMyLocation();
        // With the reference cleared, any later call that delegates to mGpsLocation, such as
        // enableMyLocation or getLocation, throws NullPointerException, so release only at the end
        // of the service's life.
        mGpsLocation = null;
    }

    /**
     * 实时定位是否开启
     */
    public boolean isMyLocationEnable() {
        return mGpsLocation.isMyLocationEnable();
    }

    /***
     * 自动跟随标志
     */
    private boolean mFollowFlag = false;

    /**
     * 设置自动跟随状态
     *
     * @param auto 是否自动跟随
     */
    public void setFollowFlag(boolean auto) {
        // Only stored for callers to read back through getFollowFlag; no method here acts on it.
        mFollowFlag = auto;
    }

    /**
     * 获取自动跟随状态
     *
     * @return 当前是否是自动跟随状态
     */
    public boolean getFollowFlag() {
        return mFollowFlag;
    }

    /**
     * 设置方向传感器
     *
     * @param deviceSensor 设备方向传感器
     */
    public void setDeviceSensor(DeviceSensor deviceSensor) {
        mDeviceSensor = deviceSensor;
    }

    /**
     * 开启方向传感器
     *
     * @return 传感器是否启动成功
     */
    public boolean enableOrientationSensor() {
        // Without a DeviceSensor, the orientation methods return false or 0 instead of throwing.
        if (mDeviceSensor == null) {
            return false;
        }

        return mDeviceSensor.enableSensor();
    }

    /**
     * 停用方向传感器
     */
    public void disableOrientationSensor() {
        if (mDeviceSensor == null) {
            return;
        }

        mDeviceSensor.disableSensor();
    }

    /**
     * 当前方向传感器是否监听状态
     *
     * @return 是否开启
     */
    public boolean isOrientationEnabled() {
        if (mDeviceSensor == null) {
            return false;
        }

        return mDeviceSensor.isEnabled();
    }

    /**
     * 获取方向传感器数值
     *
     * @return 方向传感器数值，无传感器时返回0
     */
    public float getOrientation() {
        if (mDeviceSensor == null) {
            return 0;
        }

        return mDeviceSensor.getValue();
    }

    /***
     * 获得当前定位点
     *
     * @return 当前定位点
     */
    public Location getLocation() {
        // May be null before the first fix, which getLocationPoint, hasAccuracy and getAccuracy
        // guard against.
        return mGpsLocation.getLocation();
    }

    /***
     * 获取当前定位点对应的GeoPoint点
     *
     * @return 当前定位点对应的GeoPoint点
     */
    public GeoPoint getLocationPoint() {
        Location loc = mGpsLocation.getLocation();

        if (loc == null) {
            return null;
        }

        // Longitude goes first, then latitude, as Double2GeoPoint takes them here.
        return GeoPointEx.Double2GeoPoint(loc.getLongitude(),
                loc.getLatitude());
    }

    /***
     * 判断当前定位点精度信息是否存在
     *
     * @return true 存在，false 不存在
     */
    public boolean hasAccuracy() {
        Location loc = mGpsLocation.getLocation();

        if (loc != null) {
            return loc.hasAccuracy();
        }

        return false;
    }

    /**
     * 获取当前定位的精度信息
     *
     * @return 当前定位的精度信息(单位:米)，定位点无精度信息时，返回0
     */
    public float getAccuracy() {
        Location loc = mGpsLocation.getLocation();

        if (loc == null) {
            return 0;
        }

        // Zero stands for both no fix and no accuracy value, so callers use hasAccuracy to tell
        // these from a real reading.
        if (loc.hasAccuracy()) {
            return loc.getAccuracy();
        } else {
            return 0;
        }
    }

    /***
     * 构造函数
     */
    public LocationService(Context context) {
        // Passing this makes the service the GpsLocation's listener, so the GPS callbacks below
        // reach the registered listeners through it.
        mGpsLocation = new GpsLocation(context, this);
    }

    /**
     * 设置定位点变化
     *
     * @param loc 定位点
     */
    public void setLocationChange(Location loc) {
        mGpsLocation.setLocationChange(loc);
    }

    /**
     * 添加Gps定位监听
     *
     * @param listener Gps定位监听
     */
    public void addGpsLocationListener(GpsLocation.OnGpsLocationListener listener) {
        // contains uses equals, so a listener added twice is held once, and a single remove drops
        // it.
        if (!mGpsListeners.contains(listener)) {
            mGpsListeners.add(listener);
        }
    }

    /**
     * 移除Gps定位监听
     *
     * @param listener Gps定位监听
     */
    public void removeGpsLocationListener(GpsLocation.OnGpsLocationListener listener) {
        if (!mGpsListeners.contains(listener)) {
            return;
        }

        mGpsListeners.remove(listener);
    }

    /**
     * 添加方向传感器监听
     *
     * @param listener 方向传感器监听
     */
    public void addOrientationLocationListener(SensorEventListener listener) {
        if (!mOrientationListeners.contains(listener)) {
            mOrientationListeners.add(listener);
        }
    }

    /**
     * 移除方向传感器监听
     *
     * @param listener 方向传感器监听
     */
    public void removeOrientationLocationListener(SensorEventListener listener) {
        if (!mOrientationListeners.contains(listener)) {
            return;
        }

        mOrientationListeners.remove(listener);
    }

    /**
     * 定位服务状态变化
     */
    @Override
    public void onLocationEnableChange() {
        // Walking from the end lets a listener remove itself during its callback without the next
        // one being skipped. A listener added during dispatch is not called in this round. Null
        // entries, which add does not filter out, are skipped.
        int size = mGpsListeners.size() - 1;
        for (int i = size; i >= 0; i--) {
            GpsLocation.OnGpsLocationListener listener = mGpsListeners.get(i);
            if (listener == null) {
                continue;
            }

            listener.onLocationEnableChange();
        }
    }

    /**
     * Gps定位位置变化
     *
     * @param location Location对象
     */
    @Override
    public void onLocationChanged(Location location) {
        int size = mGpsListeners.size() - 1;
        for (int i = size; i >= 0; i--) {
            GpsLocation.OnGpsLocationListener listener = mGpsListeners.get(i);
            if (listener == null) {
                continue;
            }

            // Every listener receives the same Location object, so changes one listener makes to
            // it are seen by the ones called after it.
            listener.onLocationChanged(location);
        }
    }

    /**
     * Gps定位状态变化
     *
     * @param provider String对象
     * @param status   int对象
     * @param extras   Bundle对象
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        int size = mGpsListeners.size() - 1;
        for (int i = size; i >= 0; i--) {
            GpsLocation.OnGpsLocationListener listener = mGpsListeners.get(i);
            if (listener == null) {
                continue;
            }

            listener.onStatusChanged(provider, status, extras);
        }
    }

    /**
     * Gps Provider 失效
     *
     * @param provider 失效的Provider
     */
    @Override
    public void onProviderDisabled(String provider) {
        int size = mGpsListeners.size() - 1;
        for (int i = size; i >= 0; i--) {
            GpsLocation.OnGpsLocationListener listener = mGpsListeners.get(i);
            if (listener == null) {
                continue;
            }

            listener.onProviderDisabled(provider);
        }
    }

    /**
     * Gps Provider 生效
     *
     * @param provider 生效的Provider
     */
    @Override
    public void onProviderEnabled(String provider) {
        int size = mGpsListeners.size() - 1;
        for (int i = size; i >= 0; i--) {
            GpsLocation.OnGpsLocationListener listener = mGpsListeners.get(i);
            if (listener == null) {
                continue;
            }

            listener.onProviderEnabled(provider);
        }
    }

    /**
     * 方向传感器精度变化
     *
     * @param sensor   传感器
     * @param accuracy 精度
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Orientation callbacks use the same reverse order and null skipping as the GPS ones.
        int size = mOrientationListeners.size() - 1;
        for (int i = size; i >= 0; i--) {
            SensorEventListener listener = mOrientationListeners.get(i);
            if (listener == null) {
                continue;
            }

            listener.onAccuracyChanged(sensor, accuracy);
        }
    }

    /**
     * 方向传感器数值变化
     *
     * @param event 传感器事件
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        int size = mOrientationListeners.size() - 1;
        for (int i = size; i >= 0; i--) {
            SensorEventListener listener = mOrientationListeners.get(i);
            if (listener == null) {
                continue;
            }

            // One SensorEvent object is shared by every listener in the loop, and the platform may
            // reuse SensorEvent objects, so a listener that keeps values should copy them.
            listener.onSensorChanged(event);
        }
    }
}
