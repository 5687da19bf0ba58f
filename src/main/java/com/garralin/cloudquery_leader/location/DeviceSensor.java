/*
 * Wraps one Android sensor, registering this object as its listener and keeping the last reading
 * adjusted for screen rotation. The three-argument constructor sets the sensor type and the
 * downstream listener. enableSensor then looks up the default sensor of that type and registers,
 * and disableSensor unregisters while keeping the sensor for reuse. onSensorChanged filters by
 * type, stores a new value only when its whole-degree part changes, and forwards the event only
 * while enabled. getInstance caches, in a static field, one object built with the single-argument
 * constructor, and that field also holds the first Context passed to it.
 */
package com.garralin.cloudquery_leader.location;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class DeviceSensor implements SensorEventListener {
    private Context mContext;
    private int mSensorType = 0;
    private Sensor mSensor = null;
    private boolean mEnable = false;
    private float mValue = 0;
    private SensorEventListener mListener = null;

    private static DeviceSensor deviceSensor;
    private SensorManager mSensorManager = null;
    private Sensor mMagneticSensor = null;
    private Sensor mAccelerometerSensor = null;
    private Sensor mOrientationSensor = null;

    /**
     * Looks up the sensor manager and the default magnetic, accelerometer and orientation sensors,
     * but leaves the type at 0 and the listener null, so onSensorChanged forwards nothing for an
     * object built this way.
     */
    public DeviceSensor(Context context) {
        mContext = context;
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mMagneticSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        mAccelerometerSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mOrientationSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
    }

    /**
     * Not synchronized; the first Context passed wins, and later arguments are ignored once the
     * instance exists.
     */
    public static DeviceSensor getInstance(Context context) {
        if (deviceSensor == null) {
            deviceSensor = new DeviceSensor(context);
        }
        return deviceSensor;
    }

    public DeviceSensor(Context context, int sensorType, SensorEventListener listener) {
        mContext = context;
        mSensorType = sensorType;
        mListener = listener;
    }

    public void disableSensor() {
        mEnable = false;
        if (mSensor != null) {
            SensorManager sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
            //取消监听
            sensorManager.unregisterListener(this, mSensor);
        }
    }

    /**
     * A null result from getDefaultSensor leaves mSensor null, so each later call retries the
     * lookup and returns false while the device has no such sensor. Once the sensor is found,
     * registration happens only when not already enabled, so repeated calls do not register twice.
     */
    public boolean enableSensor() {
        SensorManager sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        if (mSensor == null) {
            mSensor = sensorManager.getDefaultSensor(mSensorType);
            if (mSensor != null) {
                //注册监听器
                sensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
                mEnable = true;
                return true;
            }
            return false;
        } else {
            if (!mEnable) {
                //注册监听器
                sensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
            mEnable = true;
            return true;
        }
    }

    public float getValue() {
        return this.mValue;
    }

    public boolean isEnabled() {
        return mEnable && mSensor != null;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        if (mEnable && mListener != null) {
            mListener.onAccuracyChanged(sensor, accuracy);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Events from other sensor types are ignored. Past this check mContext is cast to
        // Activity, so the object must be built with an Activity or a ClassCastException is
        // thrown.
        if (event.sensor.getType() != mSensorType) {
            return;
        }

        //将横屏的角度补全
        int rotation = ((Activity) mContext).getWindowManager().getDefaultDisplay().getOrientation();
        // Adds 90 degrees per rotation step and wraps below 360, so 350 at rotation 1 gives 80.
        final float mValueTmp = (event.values[0] + rotation * 90) % 360;

        //当在1度之内，方向不变
        int iLastDirection = (int) mValue;
        // Truncation compares whole degrees: a stored 80.7 and a new 80.2 both give 80, so the new
        // value is dropped and the listener is not called. A stored 80.7 and a new 81.1 give 80
        // and 81, so the new value is accepted.
        int direction = (int) mValueTmp;
        if (direction == iLastDirection) return;

        // mValue updates even while disabled, but the listener hears of it only when enabled.
        mValue = mValueTmp;
        if (mEnable && mListener != null) {
            mListener.onSensorChanged(event);
        }
    }
}
