/*
 * Draws the device position on a map as a translucent accuracy circle plus a rotated marker, both
 * kept in the given vector data source, and keeps the marker's heading current. The constructor
 * registers two inner listeners with the location service. Fixes arriving through them reach
 * onLocationChanged, which filters and throttles GPS fixes before drawLocation rebuilds both
 * elements, while other providers draw at once. Sensor events, throttled to 100 ms, rotate the
 * existing marker from the GPS bearing when moving fast, otherwise from the compass. The static
 * counters are shared by every instance and reset through setPrevLocationTime.
 */
package com.garralin.cloudquery_leader.location;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.Spatialcalculate;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyleBuilder;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import com.garralin.mobile.styles.PolygonStyleBuilder;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Polygon;

import garralin.tdtlibrary.util.GeoPoint;

import java.text.SimpleDateFormat;

public class MyLocationOverlay {
    private static final String TAG = "MyLocationOverlay";
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public Context m_context;
    private Projection mBaseProjection = null;
    private LocationService mLocationService = null;
    private Marker m_markerLocation = null;
    private Polygon m_polygonLocation;
    private LocalVectorDataSource mLocationVds = null;
    private OnLocationChangedListener mOnLocationChangedListener;

    private OnMyGpsLocationListener mGpsListener;
    private OnMyDeviceSensorListener mDeviceListener;
    /**
     * Accuracy seen at the last GPS check; starts at 0, so the first fix with a nonzero accuracy
     * counts as a change.
     */
    private float mAccuracyPre = 0;
    /**
     * Position that movement is measured from; it moves only when a fix lies more than 0.2 m away.
     */
    private GeoPoint mLocationPre;
    private long mPrevSensorTime = 0;                            // 上一个传感器时间
    /**
     * Time of the last throttled GPS redraw, also stamped by Wi-Fi or cell fixes in
     * setLocate(Location).
     */
    public static long mPrevLocationTime = 0;
    /**
     * Counts GPS refreshes that passed the change check; the first is drawn at once and later ones
     * only from the third on.
     */
    public static int m_freshNum=0;
    // 速度（米/秒）超过此值时按行进方向旋转定位图标
    private static final double SPEED_VEHICLE = 4;
    private static final int REFRESH_LOCATION_TIME = 1000;
    private static final int REFRESH_ORIENTATION_TIME = 100;
    private static final int VALID_INIT_LOCATE_NUM=3;

    /**
     * Current marker rotation in degrees, reapplied to every new marker that drawLocation creates.
     */
    private float mValue;
    /**
     * Action stored by runOnFirstFix; it runs once after the next listener-driven fix that is not
     * filtered out.
     */
    private Runnable mRunnable;
    private boolean mIsShow = true;
    private SurveyApp mApp;
    
    public MyLocationOverlay(Context context, MapView mapView, LocationService locationService,LocalVectorDataSource locLVds) {
    	m_context = context;
    	mApp = (SurveyApp) context.getApplicationContext();
        mBaseProjection = mapView.getOptions().getBaseProjection();
        mLocationService = locationService;
        mLocationVds = locLVds;
        
        mGpsListener = new OnMyGpsLocationListener();
        // Registering here means the overlay gets updates without calling addListener; addListener
        // is for re-registering after removeListener.
        mLocationService.addGpsLocationListener(mGpsListener);
        mDeviceListener = new OnMyDeviceSensorListener();
        mLocationService.addOrientationLocationListener(mDeviceListener);
    }

    private boolean hitTest() {
        final GeoPoint myLocation = getMyLocation();
        return myLocation != null;
    }

    private void onRefreshCompass() {
    }

    /**
     * 位置更新
     */
    private void onRefreshLocation() {
    	Log.i(TAG, "onRefreshLocation: " + m_freshNum + ", " + mPrevLocationTime);
    	
		m_freshNum++;
    }

    public void addListener() {
        if (mGpsListener != null) {
            mLocationService.addGpsLocationListener(mGpsListener);
        }
        if (mDeviceListener != null) {
            mLocationService.addOrientationLocationListener(mDeviceListener);
        }
    }

    /**
     * Disables receiving compass notifications. This stops the compass sensor,
     * while still receiving location updates.
     */
    public void disableCompass() {
        mLocationService.disableOrientationSensor();
        // A zeroed timestamp lets the next sensor event pass the 100 ms throttle at once.
        mPrevSensorTime = 0;
        onRefreshCompass();
    }

    /**
     * Turns off the my-location feature of the MyLocationOverlay.
     */
    public void disableMyLocation() {
        mLocationService.disableMyLocation();
    }

    /**
     * Enable the orientation sensor, if available. When enabled, the location
     * marker rotates with the device.
     * @return if the compass orientation provider is available and was set to
     *         enabled.
     */
    public boolean enableCompass() {
        boolean success = mLocationService.enableOrientationSensor();
        if (success) {
            mPrevSensorTime = 0;
            onRefreshCompass();
        }
        return success;
    }

    /**
     * Enables location updates.
     * 
     * @return boolean indicating whether location update is enabled
     */
    public boolean enableMyLocation() {
        // 定位功能
        return mLocationService.enableMyLocation();

    }

    /**
     * @return float representing the best estimated location accuracy in meters
     */
    public float getAccuracy() {
    	return mLocationService.getAccuracy();
    }

    /**
     * @return the most recent location obtained
     */
    public Location getLastFix() {
    	return mLocationService.getLocation();
    }
    
    /**
     * @return the location time
     */
    public long getLastLocationTime() {
    	return mPrevLocationTime;
    }

    /**
     * Returns the last known location as a GeoPoint. Typically called in
     * order to center the map at the current location.
     */
    public GeoPoint getMyLocation() {
        return mLocationService.getLocationPoint();
    }

    /**
     * @return the user heading
     */
    public float getOrientation() {
        return mLocationService.getOrientation();
    }

    /**
     * @return true if the user heading (compass) is enabled
     */
    public boolean isCompassEnabled() {
        return mLocationService.isOrientationEnabled();
    }

    /**
     * @return true if the my-location marker and updating is enabled
     */
    public boolean isMyLocationEnabled() {
        return mLocationService.isMyLocationEnable();
    }

    protected boolean dispatchTap() {
        return false;
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        onRefreshCompass();
    }

    public void onLocationChanged(Location location) {
    	// mDefaultChange is true only while OnMyGpsLocationListener is dispatching, so a direct
    	// call from outside just hands the fix to the service and returns without drawing or
    	// running the pending Runnable.
    	if (!mGpsListener.mDefaultChange) {
    		mLocationService.setLocationChange(location);
    		return;
    	}
    	
    	// The provider name is matched case-insensitively, so "gps" takes this filtered path;
    	// every other provider draws at once below.
    	if (location.getProvider().toUpperCase().equals("GPS")) {
    		
			GeoPoint gp = mLocationService.getLocationPoint();
			boolean bRefresh = false;
			float fAccuracy = mLocationService.getAccuracy();
			if (fAccuracy != mAccuracyPre) {
				bRefresh = true;
				mAccuracyPre = fAccuracy;
			}
			// On the first GPS fix the reference is seeded with the current point, so only a
			// change in accuracy can trigger that first refresh.
			if (mLocationPre == null)
				mLocationPre = gp;

			double dis = 0;
			if (gp != null && mLocationPre != null) {
				dis = Spatialcalculate.toMeters(gp, mLocationPre);
			}

			// Movement must exceed 0.2 m: a point 0.1 m away keeps the old reference and refreshes
			// only if accuracy also changed.
			if (gp != null && !gp.equals(mLocationPre) && dis > 0.2) {
				mLocationPre = gp;
				bRefresh = true;
			}
			
			boolean bFollow = mLocationService.getFollowFlag();
			if (!bRefresh)  // 未移动，不触发监听事件
				return;

			// 无论如何都需要刷新当前位置和误差范围，这样可以及时判断GPS状态
			onRefreshLocation();
			long thisSensorTime = System.currentTimeMillis();
			boolean isFresh=false;
			// Trace: refresh 1 is drawn by the m_freshNum==1 test; refresh 2 is skipped; refresh 3
			// at t=5000 with the time still 0 passes and records 5000; a refresh at 5600 is
			// skipped and one at 6100 is drawn.
			if (m_freshNum>=VALID_INIT_LOCATE_NUM&&thisSensorTime - mPrevLocationTime > REFRESH_LOCATION_TIME) {
				mPrevLocationTime = thisSensorTime;
				isFresh = true;
			}
			if (m_freshNum==1||isFresh) {
				Log.i(TAG, "onLocationChanged: " + m_freshNum + ", " + isFresh);
				if (mIsShow) {
					drawLocation(location);
				}
			}
    	}
    	else {
    		if (mIsShow) {
				drawLocation(location);
			}
    	}
		
		// In the GPS path this is reached only when the fix passed the change check; unchanged
		// fixes return early and leave the Runnable waiting.
		if (mRunnable != null) {
			mRunnable.run();
			mRunnable = null;
		}
    }

    /**
     * 绘制当前位置
     * @param loc
     */
    private void drawLocation(Location loc) {
		// The circle is centred on the service's current point, while the marker below uses the
		// loc argument, so the two can come from different fixes.
		GeoPoint gp = mLocationService.getLocationPoint();
		if (gp != null) {
			MapPos pos = null;
			float accuracy = mLocationService.getAccuracy();
			MapPosVector vector = new MapPosVector();
			// Step of 3 degrees in radians (pi/60); the loop below places one vertex every 3
			// degrees around the centre.
			double rad = 0.05235987755982988;
			
			// per is the circle radius in map units: the accuracy in metres as is, or converted to
			// degrees for that latitude when Common.IS_WGS84 is set.
			double per = accuracy;
			// With is_gcj02 the WGS-84 point is shifted to GCJ-02 before projecting; when IS_WGS84
			// is also set, the shifted point is used for the degree conversion too.
			if (mApp.is_gcj02) {
				pos = PubDef.getPosOnMapFrom84(mBaseProjection, GCJ02Util.gps84ToGcj02(gp));
				if (Common.IS_WGS84) {
					gp = GCJ02Util.gps84ToGcj02Geo(gp);
					per = Spatialcalculate.getDistInDegree(gp, accuracy);		
				}
			}
			else {
				pos = PubDef.getPosOnMapFromGeoPoint(mBaseProjection, gp);
				if (Common.IS_WGS84) {
					per = Spatialcalculate.getDistInDegree(gp, accuracy);				
				}	
			}
			
			System.out.println("--myLoc-x->"+mBaseProjection.fromWgs84(pos).getX()+"--myLoc-y->"+mBaseProjection.fromWgs84(pos).getY()+"--->"+accuracy);
			System.out.println("--myLoc-x->"+pos.getX()+"--myLoc-y->"+pos.getY()+"--->"+accuracy+"--->"+per);
			
			for (double a=rad; a<=2*Math.PI; a+=rad) {
				vector.add(new MapPos(pos.getX()+Math.cos(a)*per, pos.getY()+Math.sin(a)*per));
			}
			
			PolygonStyleBuilder builder = new PolygonStyleBuilder();
			LineStyleBuilder lineBuilder = new LineStyleBuilder();
			lineBuilder.setWidth(0.5f);
			lineBuilder.setColor(new Color(0xFF5CACEE));
			builder.setLineStyle(lineBuilder.buildStyle());
			builder.setColor(new Color(0x775CACEE));
			// A new Polygon is built for each draw because its vertices change; removing the old
			// one first keeps a single circle in the data source.
			if (m_polygonLocation == null) {
				m_polygonLocation = new Polygon(vector, builder.buildStyle());
			}
			else {
				mLocationVds.remove(m_polygonLocation);
				m_polygonLocation = new Polygon(vector, builder.buildStyle());
			}
			mLocationVds.add(m_polygonLocation);
			
			// The marker is likewise removed and rebuilt, so the source holds at most one marker.
			if (m_markerLocation != null) {
	        	mLocationVds.remove(m_markerLocation);
	        	m_markerLocation = null;
	        }
	        MarkerStyleBuilder markerBuilder = new MarkerStyleBuilder();
	        markerBuilder.setBitmap(PubDef.resIdToGwBitmap(m_context, R.drawable.locate_onmap));
	        markerBuilder.setAnchorPointY(-0.5f);
	        markerBuilder.setSize(16);
	        if (mApp.is_gcj02) {
	        	// The marker position comes straight from the fix's latitude and longitude; note
	        	// that MapPos takes longitude first.
	        	m_markerLocation = new Marker(PubDef.getPosOnMapFrom84(mBaseProjection, GCJ02Util.gps84ToGcj02(loc.getLatitude(), loc.getLongitude())), markerBuilder.buildStyle());
	        }
	        else {
	        	m_markerLocation = new Marker(PubDef.getPosOnMapFrom84(mBaseProjection, new MapPos(loc.getLongitude(), loc.getLatitude())), markerBuilder.buildStyle());
		        	
	        }
	        // Applying the stored heading keeps the rotation across the marker being rebuilt.
	        m_markerLocation.setRotation(mValue);
	        mLocationVds.add(m_markerLocation);
		}
    }
    
    public void onProviderDisabled(String provider) {
        mPrevSensorTime = 0;
    }

    public void onProviderEnabled(String provider) {
        mPrevSensorTime = 0;
    }

    public void onSensorChanged(SensorEvent event) {
        onRefreshCompass();
        long thisSensorTime = System.currentTimeMillis();
		// Events within 100 ms of the last handled one are dropped before any other work.
		if (thisSensorTime - mPrevSensorTime <= REFRESH_ORIENTATION_TIME)
			return;
		
		mPrevSensorTime = thisSensorTime;

		// Without a drawn marker there is nothing to rotate; the timestamp was already updated, so
		// the next 100 ms are still skipped.
		if (m_markerLocation == null || event == null)
			return;
			
		Location location = getLastFix();
		if (location != null) {
	        Log.i(TAG, "speed: " + location.getSpeed() + ", bearing: " + location.getBearing() + ", value: " + mValue + ", lon: " + location.getLongitude() + ", lat: " + location.getLatitude());
	        float value = location.getBearing();
	        // Above 4 m/s the travel direction wins over the compass: a bearing of 90 gives a
	        // rotation of 270, and the sensor value is ignored.
	        if (location.getSpeed() > SPEED_VEHICLE) { // 高速移动时按行进方向更新图标
	        	if (mValue != 360 - value) {
		        	mValue = 360 - value;
		        	m_markerLocation.setRotation(mValue);
	        	}
	        	return;
	        }
		}
    	float degress = event.values[0];
        float m_DirectionX_Val;
		// Both ranges yield 360 minus the reading: 30 becomes 330 and 270 becomes 90; readings of
		// exactly 0 or 180 pass through unchanged.
		if (degress < 180 && degress > 0) {
            m_DirectionX_Val = (360 - degress);
        } else if (degress < 360 && degress > 180) {
            m_DirectionX_Val = degress - (degress - 180) * 2f;
        } else {
            m_DirectionX_Val = degress;
        }
        System.out.println("当前的GPS角度---->" + m_DirectionX_Val);
    	// The marker is touched only when the angle actually changes.
    	if (mValue != m_DirectionX_Val) {
        	mValue = m_DirectionX_Val;
        	m_markerLocation.setRotation(mValue);
    	}
    }

    public boolean onSnapToItem(int x, int y, Point snapPoint, MapView mapView) {
        return false;
    }

    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    /**
     * Removes the location and sensor listeners from the location service.
     */
    public void removeListener() {
        if (mGpsListener != null) {
            mLocationService.removeGpsLocationListener(mGpsListener);
        }
        if (mDeviceListener != null) {
            mLocationService.removeOrientationLocationListener(mDeviceListener);
        }
    }

    /**
     * Runs the specified Runnable at once if a location fix is available.
     * Otherwise the Runnable is saved and run on the next location update.
     * Only the most recently added Runnable will be executed.
     */
    public boolean runOnFirstFix(Runnable runnable) {
        // With a fix present but a null runnable, the else branch stores null and so clears any
        // pending Runnable; a later call replaces an earlier pending one.
        if (getLastFix() != null && runnable != null) {
            runnable.run();
            return true;
        } else {
            mRunnable = runnable;
            return false;
        }
    }

    public interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }

    /**
     * 监听定位事件
     */
    private class OnMyGpsLocationListener implements GpsLocation.OnGpsLocationListener {
        /**
         * Flag read by the outer onLocationChanged to tell listener-driven fixes from direct
         * calls.
         */
        boolean mDefaultChange = false;
        
        @Override
        public void onLocationChanged(Location location) {
        	// The flag is set before the overlay draws and cleared after the external listener has
        	// been told, so the overlay always handles the fix first.
        	mDefaultChange = true;
            MyLocationOverlay.this.onLocationChanged(location);
            if (mOnLocationChangedListener != null) {
                mOnLocationChangedListener.onLocationChanged(location);
            }
            mDefaultChange = false;
        }

        @Override
        public void onProviderDisabled(String provider) {
        	mDefaultChange = true;
            MyLocationOverlay.this.onProviderDisabled(provider);
            mDefaultChange = false;
        }

        @Override
        public void onProviderEnabled(String provider) {
        	mDefaultChange = true;
            MyLocationOverlay.this.onProviderEnabled(provider);
            mDefaultChange = false;
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            MyLocationOverlay.this.onStatusChanged(provider, status, extras);
        }

		@Override
		public void onLocationEnableChange() {
			
		}
    }

    /**
     * 监听传感器事件
     */
    private class OnMyDeviceSensorListener implements SensorEventListener {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            MyLocationOverlay.this.onAccuracyChanged(sensor, accuracy);
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            MyLocationOverlay.this.onSensorChanged(event);
        }
    }

	public void setOnLocationChangedListener(OnLocationChangedListener onLocationListener) {
		mOnLocationChangedListener = onLocationListener;
	}
	
	/**
	 * 设置是否跟随
	 * @param bFollow
	 */
	public void setGpsFollow(boolean bFollow) {
		mLocationService.setFollowFlag(bFollow);
		if (bFollow) {
			mLocationService.getLocationPoint();
		}
	}

	public void setIsShow(boolean bShow) {
	    mIsShow = bShow;
	}
	
	public void setLocate() {
		// Redraws from the service's last location whenever a point exists and display is on,
		// without the GPS filter or throttle.
		if (getMyLocation() != null&&mIsShow) {
			drawLocation(mLocationService.getLocation());
		}
	}
	
	public void setLocate(Location location) {
		if (mLocationService != null) {
			mLocationService.setLocationChange(location);
			// Only Wi-Fi ("Gwifi") or cell ("Gcell") fixes stamp the redraw time, which holds back
			// the next throttled GPS redraw for one second.
			if(location.getProvider().equals("Gwifi")||location.getProvider().equals("Gcell"))
			mPrevLocationTime=System.currentTimeMillis();
		}
	}
	
	public long setLastLocationTime(long lastLocationTime) {
		mPrevLocationTime=lastLocationTime;
		return mPrevLocationTime;
	}
	/**
	 * Zeroing both statics makes the next GPS refresh count as the first and get drawn
	 * immediately.
	 */
	public void setPrevLocationTime() {
		mPrevLocationTime = 0;
		m_freshNum=0;
	}
}
