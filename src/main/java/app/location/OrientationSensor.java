/*
 * Keeps a single listener on the device's rotation-vector sensor and stores the latest heading in
 * degrees for getAzimuth to read. setEnabled(true) must come before register; otherwise register
 * returns without doing anything. register and unregister are synchronized and guarded by the
 * registered flag, so repeated calls have no effect. unregister also drops the SensorManager, so
 * the next register looks it up again.
 */
package app.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class OrientationSensor implements SensorEventListener {

    private SensorManager sensorManager;
    private boolean enabled = false;
    private boolean compassEnabled = false;
    private boolean registered = false;
    /**
     * Last computed heading. It is 0 until the first event and after a failed conversion, and it
     * keeps its value after unregister.
     */
    private float azimuth;
    private float[] rotationVector;


    private OrientationSensor() {
    }

    public static OrientationSensor getInstance() {
        return InstanceHolder.instance;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public synchronized void register() {
        if (registered) {
            return;
        }
        if (!enabled) {
            return;
        }
        if (sensorManager == null) {
            sensorManager = (SensorManager) com.baidu.location.f_2.c().getSystemService(Context.SENSOR_SERVICE);
        }
        if (sensorManager != null) {
            Sensor vectorSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
            if (vectorSensor != null && enabled) {
                sensorManager.registerListener(this, vectorSensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
        // Set even when no manager or rotation-vector sensor was found, so later register calls do
        // nothing until unregister runs.
        registered = true;
    }

    public void setCompassEnabled(boolean compassEnabled) {
        this.compassEnabled = compassEnabled;
    }

    public synchronized void unregister() {
        if (!registered) {
            return;
        }
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
            sensorManager = null;
        }
        registered = false;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public float getAzimuth() {
        return azimuth;
    }

    // Converts the rotation vector into a whole-degree azimuth in [0, 360)
    @Override
    @SuppressLint("NewApi")
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() != Sensor.TYPE_ROTATION_VECTOR) {
            return;
        }
        // The copy keeps the stored vector independent of the event's own array.
        this.rotationVector = event.values.clone();

        final float[] rotationMatrix = new float[9];
        try {
            SensorManager.getRotationMatrixFromVector(rotationMatrix, rotationVector);
            float[] orientationVals = new float[3];
            SensorManager.getOrientation(rotationMatrix, orientationVals);

            // Example: an orientation angle of -0.5 rad gives about -28.6 degrees, which becomes
            // 331.4 after adding 360 and then floors to 331.
            azimuth = (float) Math.toDegrees(orientationVals[0]);
            azimuth = (azimuth >= 0) ? azimuth : (azimuth + 360);
            azimuth = (float) Math.floor(azimuth);
        } catch (Exception e) {
            // Any failure in the conversion resets the heading to 0 instead of keeping the
            // previous value.
            azimuth = 0;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Holder idiom: the JVM creates the single instance lazily and thread-safely on the first
     * getInstance call.
     */
    private static class InstanceHolder {
        private final static OrientationSensor instance = new OrientationSensor();
    }
}
