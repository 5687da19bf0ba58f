/*
 * Tracks the device location by registering itself with LocationManager for GPS and network
 * updates and for GPS status events, then feeding every fix through setLocationChange. That method
 * filters each fix, stores the accepted one in mLocation for getLocation, and forwards it to the
 * OnGpsLocationListener. enableMyLocation and disableMyLocation switch registration on and off and
 * tell the listener that the enabled state changed, while releaseMyLocation also drops the
 * listener. Provider enable, disable and status events pass straight through to the listener.
 */
package com.garralin.cloudquery_leader.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.Spatialcalculate;
import com.garralin.cloudquery_leader.app.SurveyApp;

/**
 * Merges GPS and network fixes into one current location and forwards provider events to a single
 * listener. When Lanlanix mode is on, a Lanlanix location from SurveyApp can take the place of these
 * fixes.
 */
public class GpsLocation implements LocationListener, GpsStatus.Listener {
    private Location mLocation;
    private OnGpsLocationListener mListener = null;
    private LocationManager mManager = null;
    private boolean mEnable = false;
    /**
     * Last accepted GPS fix, the reference point for the same-position test in setLocationChange.
     */
    private Location mLocationLast = null;
    /**
     * Counts GPS-provider fixes that reach setLocationChange, dropped ones included. It is never
     * reset, so only the very first GPS fix skips the distance test, even after a disable and
     * re-enable.
     */
    private int m_iCount = 0;
    private Context mContext;

    public GpsLocation(Context context, OnGpsLocationListener listener) {
        mManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        mListener = listener;
        mContext = context;
    }

    @SuppressLint("MissingPermission")
    private void addGpsListener() {
        Location gpsLocation = null;


        //GPS获取位置信息
        if (mManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Log.i("gps", "enableMyLocation requestLocationUpdates GPS_PROVIDER");
        }

        //GPS和基站获取位置信息设置
        try {
            // GPS updates come at most once a second with no minimum distance. A failure here,
            // such as a missing permission, is caught so that the network registration below still
            // runs.
            mManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
            // The status listener is added only when GPS is on at this moment. Turning GPS on
            // later goes through onProviderEnabled, which calls this method again.
            if (isSystemGpsOpen()) {
                mManager.addGpsStatusListener(this);
            }
            gpsLocation = mManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            e.printStackTrace();
        }


        //基站获取位置信息
        if (mManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            Log.i("gps", "enableMyLocation requestLocationUpdates NETWORK_PROVIDER");
        }

        try {
            // Network updates use the same one-second interval but need 2 m of movement. The
            // network's last known fix is used only when GPS had none.
            mManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 2, this);
            if (gpsLocation == null) {
                gpsLocation = mManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Publishes the seed fix so getLocation can have a value before the first update arrives,
        // subject to the filters in setLocationChange.
        if (gpsLocation != null) {
            setLocationChange(gpsLocation);
        }
    }

    private void removeGpsListener() {
        if (mManager != null) {
            mManager.removeUpdates(this);
            mManager.removeGpsStatusListener(this);
        }
        // With null, only the Lanlanix branch can publish, and mLocation is not cleared.
        setLocationChange(null);
    }

    public void disableMyLocation() {
        mEnable = false;
        removeGpsListener();

        if (mListener != null) {
            mListener.onLocationEnableChange();
        }
    }

    /**
     * Returns true on every path. A second call while already enabled neither re-registers nor
     * notifies the listener.
     */
    public boolean enableMyLocation() {
        if (mEnable) {
            return true;
        }
        mEnable = true;

        addGpsListener();

        if (mListener != null) {
            mListener.onLocationEnableChange();
        }

        return true;
    }

    public Location getLocation() {
        return mLocation;
    }

    public boolean isMyLocationEnable() {
        return mEnable;
    }

    public boolean isSystemGpsOpen() {
        boolean gpsStatus = mManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        Log.i("gps", "isSystemGpsOpen = " + gpsStatus);
        return gpsStatus;
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onGpsStatusChanged(int event) {
        // On each satellite status event, re-reads the last known GPS fix, falling back to the
        // network one, and runs it through setLocationChange. There a GPS fix whose toMeters
        // distance from the last accepted fix is below 0.1 is dropped.
        if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
            Location gpsLocation = null;
            if (mManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                gpsLocation = mManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if (gpsLocation == null) {
                if (mManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    gpsLocation = mManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
            }
            if (gpsLocation != null) {
                setLocationChange(gpsLocation);
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.i("gps", "onLocationChanged location = " + location);
        if (location == null) {
            return;
        }

        setLocationChange(location);
    }

    @Override
    public void onProviderDisabled(String provider) {
        Log.i("gps", "onProviderDisabled = " + provider);
        if (mListener != null) {
            mListener.onProviderDisabled(provider);
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
        Log.i("gps", "onProviderEnabled = " + provider);
        // Re-registers everything only while enabled and only for the gps or network provider; the
        // listener is told in every case.
        if ((mEnable && provider.equalsIgnoreCase(LocationManager.GPS_PROVIDER))
                || (mEnable && provider.equalsIgnoreCase(LocationManager.NETWORK_PROVIDER)))
        {
            addGpsListener();
        }
        if (mListener != null) {
            mListener.onProviderEnabled(provider);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Log.i("gps", "onStatusChanged provider = " + provider + ", status =" + status);
        if (mListener != null) {
            mListener.onStatusChanged(provider, status, extras);
        }
    }

    /**
     * removeGpsListener runs before mListener is cleared, so a Lanlanix fix can still reach the
     * old listener during release. Unlike disableMyLocation, this method never calls
     * onLocationEnableChange.
     */
    public void releaseMyLocation() {
        mEnable = false;
        removeGpsListener();
        mListener = null;
    }

    public void setLocationChange(Location location) {


        // When Lanlanix mode is on and it has a fix with nonzero longitude and latitude, that fix
        // wins. With no listener the code falls through, and a non-null location below replaces
        // it.
        if (Common.IS_LOCATE_BY_LANLANIX) {
            // 使用连接的woncan GPS
            SurveyApp appState = ((SurveyApp) (mContext.getApplicationContext()));
            // 看看wncan是否产生了位置
            Location woncanlocation = appState.getWoncanlocation();
            if (woncanlocation != null
                    && !(LocUtil.equalZero(woncanlocation.getLongitude()))
                    && !(LocUtil.equalZero(woncanlocation.getLatitude()))) {
                // woncan生成了字不为零的位置，使用woncan位置
                mLocation = woncanlocation;
                if (mListener != null) {
                    mListener.onLocationChanged(woncanlocation);
                    return;
                }
            }
        }

        if (location == null) {
            return;
        }

        // The GPS check upper-cases the provider name, so the lowercase gps name from
        // LocationManager matches. The Gwifi and Gcell names are matched exactly.
        if (location.getProvider().toUpperCase().equals("GPS")) {
            m_iCount++;
            if (m_iCount > 1) {
                // Example: the last accepted fix is A and toMeters returns 0.05 for a new fix, so
                // the fix is dropped and mLocationLast stays A. Slow drift is therefore measured
                // against A until the distance reaches 0.1.
                double toMeters = Spatialcalculate.toMeters(mLocationLast, location);

                if (toMeters >= 0.1) {
                    mLocation = location;
                    // 把位置存下来
                    mLocationLast = location;
                } else {
                    // 这个位置认为是一样的位置
                    return;
                }
            } else {
                mLocation = location;
                // 把位置存下来
                mLocationLast = location;
            }
        } else if (location.getProvider().equals("Gwifi") || location.getProvider().equals("Gcell")) {
            // Gwifi and Gcell fixes update mLocation without touching mLocationLast or the GPS
            // count.
            mLocation = location;
        } else {
            // 这个位置对于我们没有意义，不用对待
            return;
        }

        // Forwards the location passed in, which at this point is also mLocation.
        if (mListener != null) {
            mListener.onLocationChanged(location);
        }
    }

    /**
     * Adds the enabled-state callback that enableMyLocation and disableMyLocation fire after
     * changing registration.
     */
    public interface OnGpsLocationListener extends LocationListener {
        public void onLocationEnableChange();
    }
}
