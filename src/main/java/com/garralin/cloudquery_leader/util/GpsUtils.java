/*
 * Tracks phone GPS satellite counts and the latest GPS fix through one process-wide instance.
 * addSatelliteListener registers a GNSS status callback and GPS location updates on the main
 * looper. The status callback writes the used and visible counts into static fields, and
 * notifySatelliteChange then calls each registered OnSatelliteListener and sends the gps.count
 * broadcast. The location listener only caches the last fix, which getBeanLocation reads. Because
 * the counts are static, refreshSatellite can draw them without an instance, and
 * removeSatelliteListener must be called to stop the system updates.
 */
package com.garralin.cloudquery_leader.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_leader.location.BeanLocation;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 手机 GPS 卫星状态与最近一次 GPS 定位。卫星状态变化时回调监听器并发送 "gps.count" 广播。
 */
public class GpsUtils {
    private static final String TAG = "GpsUtils";
    public static final String ACTION_GPS_COUNT = "gps.count";
    //少于这个数的卫星参与定位时视为信号弱
    private static final int GOOD_SATELLITE_COUNT = 4;

    private static volatile GpsUtils instance;
    //参与定位的卫星数、可见卫星数
    private static volatile int usedCount = 0;
    private static volatile int visibleCount = 0;

    private final Context mContext;
    private final LocationManager mManager;
    /**
     * A copy-on-write list, so a listener may remove itself while notifySatelliteChange is
     * iterating.
     */
    private final List<OnSatelliteListener> mListeners = new CopyOnWriteArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Prevents registering the callbacks twice; it only changes inside the synchronized start and
     * stop methods.
     */
    private boolean mListening = false;
    private Location mLastLocation;

    public interface OnSatelliteListener {
        void onSatelliteChange();
    }

    private final GnssStatus.Callback mGnssCallback = new GnssStatus.Callback() {
        @Override
        public void onSatelliteStatusChanged(GnssStatus status) {
            // Counts the satellites used in the current fix; for example, 6 visible with 3 used
            // stores 3 and 6.
            int used = 0;
            for (int i = 0; i < status.getSatelliteCount(); i++) {
                if (status.usedInFix(i)) {
                    used++;
                }
            }
            usedCount = used;
            visibleCount = status.getSatelliteCount();
            notifySatelliteChange();
        }

        @Override
        public void onStopped() {
            // When the GNSS engine stops, or when the GPS provider is disabled below, the counts
            // drop to zero so the display shows 0/0.
            usedCount = 0;
            visibleCount = 0;
            notifySatelliteChange();
        }
    };

    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            mLastLocation = location;
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
            usedCount = 0;
            visibleCount = 0;
            notifySatelliteChange();
        }
    };

    private GpsUtils(Context context) {
        // Holding the application context keeps the singleton from keeping an activity alive.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    public static GpsUtils getInstance(Context context) {
        // Double-checked locking on the volatile instance; only the first caller's context is ever
        // used.
        if (instance == null) {
            synchronized (GpsUtils.class) {
                if (instance == null) {
                    instance = new GpsUtils(context);
                }
            }
        }
        return instance;
    }

    public void addOnSatelliteListener(OnSatelliteListener listener) {
        // Null and duplicate listeners are ignored, so each listener is notified once per change.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeOnSatelliteListener(OnSatelliteListener listener) {
        mListeners.remove(listener);
    }

    //开始监听卫星状态和 GPS 定位
    @SuppressLint("MissingPermission")
    public synchronized void addSatelliteListener() {
        if (mListening || mManager == null) {
            return;
        }
        try {
            mManager.registerGnssStatusCallback(mGnssCallback, mHandler);
            // Asks for a GPS fix at most every second with no minimum distance; the last known fix
            // seeds the cache so getBeanLocation has data before the first update arrives.
            mManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, mLocationListener, Looper.getMainLooper());
            mLastLocation = mManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            mListening = true;
        } catch (SecurityException | IllegalArgumentException e) {
            Log.e(TAG, "addSatelliteListener: " + e.getMessage());
            // If the permission is missing or the provider is absent, both registrations are
            // undone and mListening stays false, so a later call can try again.
            mManager.unregisterGnssStatusCallback(mGnssCallback);
            mManager.removeUpdates(mLocationListener);
        }
    }

    //停止监听
    public synchronized void removeSatelliteListener() {
        if (!mListening || mManager == null) {
            return;
        }
        mManager.unregisterGnssStatusCallback(mGnssCallback);
        mManager.removeUpdates(mLocationListener);
        mListening = false;
    }

    //最近一次 GPS 定位，没有时各项为缺省值
    @SuppressLint("MissingPermission")
    public BeanLocation getBeanLocation() {
        BeanLocation bl = new BeanLocation();
        // Reads the field once into a local, so the checks and getters below use the same fix even
        // if a new one arrives meanwhile.
        Location location = mLastLocation;
        if (location == null && mManager != null) {
            try {
                location = mManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            } catch (SecurityException | IllegalArgumentException e) {
                Log.e(TAG, "getBeanLocation: " + e.getMessage());
            }
        }
        // Without any fix, only the satellite count is set and the other fields keep the
        // BeanLocation defaults.
        if (location != null) {
            bl.setLat(location.getLatitude());
            bl.setLng(location.getLongitude());
            bl.setAltitude(location.getAltitude());
            // Height carries the same altitude value as text.
            bl.setHeight(String.valueOf(location.getAltitude()));
            bl.setSpeed(location.getSpeed());
            bl.setBearing(location.getBearing());
            bl.setAccuracy(location.getAccuracy());
            bl.setProvider(location.getProvider());
            bl.setTime(location.getTime());
        }
        bl.setSatelliteNum(String.valueOf(usedCount));
        return bl;
    }

    /**
     * 显示卫星状态：文字为 参与定位数/可见数，参与定位的卫星够数时图标为选中态
     */
    public static void refreshSatellite(ImageView iv, TextView tv) {
        if (tv != null) {
            tv.setText(usedCount + "/" + visibleCount);
        }
        if (iv != null) {
            // Selected means at least GOOD_SATELLITE_COUNT satellites are used: 3/6 shows
            // unselected and 4/6 shows selected.
            iv.setSelected(usedCount >= GOOD_SATELLITE_COUNT);
        }
    }

    private void notifySatelliteChange() {
        for (OnSatelliteListener listener : mListeners) {
            listener.onSatelliteChange();
        }
        // The broadcast carries no extras; receivers read the counts from the static fields, for
        // example through refreshSatellite.
        mContext.sendBroadcast(new Intent(ACTION_GPS_COUNT));
    }
}
