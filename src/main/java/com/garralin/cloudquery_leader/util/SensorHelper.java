/*
 * Derives device orientation in degrees from the accelerometer and the magnetometer. start
 * registers this object for both sensors at UI rate. Each onSensorChanged stores its sensor's
 * latest reading in gravity or geomagnetic, and once both have arrived it builds a rotation matrix
 * and reports azimuth, pitch and roll through the callback. The two arrays carry state between
 * events from different sensors, and stop unregisters the listener.
 */
package com.garralin.cloudquery_leader.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 由加速度计和磁力计算出手机姿态（度）：方位角 0~360，俯仰角为手机顶边抬起的角度（竖直为 90、平放为 0），横滚角
 */
public class SensorHelper implements SensorEventListener {
    private final SensorManager sensorManager;
    private final OnHandleCallback callback;
    /**
     * Latest accelerometer reading (x, y, z), kept so it can be combined with a later magnetometer
     * event.
     */
    private final float[] gravity = new float[3];
    private final float[] geomagnetic = new float[3];
    /**
     * Both flags stay false until their sensor has reported once; no orientation is computed
     * before both are set.
     */
    private boolean hasGravity = false;
    private boolean hasGeomagnetic = false;

    public interface OnHandleCallback {
        void onGetAzimuth(float azimuth);

        void onGetPitch(float pitch);

        void onGetRoll(float roll);

        void onAccuracyChanged(Sensor sensor, int accuracy);
    }

    public SensorHelper(Context context, OnHandleCallback callback) {
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.callback = callback;
    }

    public void start() {
        // getSystemService may return null; then start and stop do nothing.
        if (sensorManager == null) {
            return;
        }
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetic = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        // A missing sensor is skipped; if either is absent, its flag never becomes true and no
        // orientation callbacks fire.
        if (accelerometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
        }
        if (magnetic != null) {
            sensorManager.registerListener(this, magnetic, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // The values are copied into the field rather than keeping event.values, since the
            // framework may reuse that array for later events.
            System.arraycopy(event.values, 0, gravity, 0, 3);
            hasGravity = true;
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            System.arraycopy(event.values, 0, geomagnetic, 0, 3);
            hasGeomagnetic = true;
        }
        if (!hasGravity || !hasGeomagnetic || callback == null) {
            return;
        }
        float[] r = new float[9];
        // getRotationMatrix returns false when the readings cannot give a matrix, for example in
        // free fall where gravity is near zero; that event is dropped.
        if (!SensorManager.getRotationMatrix(r, null, gravity, geomagnetic)) {
            return;
        }
        float[] values = new float[3];
        SensorManager.getOrientation(r, values);
        // getOrientation gives azimuth in radians from -π to π; adding 360 and taking the
        // remainder maps -90° to 270° and leaves 45° as 45°.
        callback.onGetAzimuth((float) ((Math.toDegrees(values[0]) + 360) % 360));
        // The sign is flipped so that raising the top edge gives a positive pitch; getOrientation
        // reports about -90° for an upright phone, which becomes 90.
        callback.onGetPitch((float) -Math.toDegrees(values[1]));
        callback.onGetRoll((float) Math.toDegrees(values[2]));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        if (callback != null) {
            callback.onAccuracyChanged(sensor, accuracy);
        }
    }
}
