/*
 * Singleton location hub that keeps a registry of OnAMapLocationListener callbacks and pushes each
 * position fix to them and to the RxBus "refreshLocation" action. Creating the instance starts a
 * GpsLocation source, whose fixes arrive through onGpsLocationListener. An AMap client path is
 * wired through mLocationListener and initAMapLocation, and its results pass through
 * TransformUtil.gcj02ToGps84. Both paths store the newest fix in lastLocation, so a listener added
 * later gets that fix at once. The map value per listener records whether it has already been
 * given a fix, and that value drives the isFirstLocation argument.
 */
package com.garralin.cloudquery_leader.location;

import android.content.Context;
import android.location.Location;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.garralin.cloudquery_leader.configtask.databus.RxBus;
import com.garralin.cloudquery_leader.util.TransformUtil;

import java.util.HashMap;
import java.util.Iterator;

/**
 * 高德定位对象
 */
public class AMapLocationUtil {
    private static AMapLocationUtil mInstance = null;
    private GpsLocation mGpsLocation;
    /**
     * The value is false until the listener has been handed a fix, then true. Callbacks receive
     * its negation, so isFirstLocation is true exactly on a listener's first fix.
     */
    private HashMap<OnAMapLocationListener, Boolean> mapLocationListenerHashMap;
    private final AMapLocationClientOption mLocationOption;
    private AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            if (null != location) {
                //errCode等于0代表定位成功，其他的为定位失败
                if (location.getErrorCode() == 0) {
                    //定位结果来源
                    int locationType = location.getLocationType();
                    double latitude = location.getLatitude();
                    double longitude = location.getLongitude();
                    float accuracy = location.getAccuracy();
                    // The result array is read with index 0 as latitude and index 1 as longitude.
                    double[] doubles = TransformUtil.gcj02ToGps84(latitude, longitude);
                    double wgsLatitude = doubles[0];
                    double wgsLongitude = doubles[1];
                    LocationRefreshBean locationRefreshBean = new LocationRefreshBean(wgsLatitude, wgsLongitude, accuracy, locationType);
                    // Stored before listeners run, so a listener registered after this fix is
                    // seeded with it in addOnAMapLocationListener.
                    lastLocation = locationRefreshBean;
                    if (mapLocationListenerHashMap != null && mapLocationListenerHashMap.size() > 0) {
                        // Listeners are called while iterating keySet. Replacing the value of an
                        // existing key is not a structural change, but adding or removing a
                        // listener from inside a callback would make this iterator throw
                        // ConcurrentModificationException.
                        Iterator<OnAMapLocationListener> iterator = mapLocationListenerHashMap.keySet().iterator();
                        while (iterator.hasNext()) {
                            OnAMapLocationListener onAMapLocationListener = iterator.next();
                            // Unboxing here relies on every put storing a boolean, so a registered
                            // key never maps to null.
                            boolean isFirstLocation = mapLocationListenerHashMap.get(onAMapLocationListener);
                            if (!isFirstLocation) {
                                mapLocationListenerHashMap.put(onAMapLocationListener, true);
                            }
                            onAMapLocationListener.onAMapLocationSuccess(locationRefreshBean, !isFirstLocation);
                        }
                    }
                    // Sent even when no listener is registered.
                    RxBus.getInstance().sendDataActoin(locationRefreshBean, "refreshLocation");
                } else {
                    //定位失败
                    if (mapLocationListenerHashMap != null && mapLocationListenerHashMap.size() > 0) {
                        Iterator<OnAMapLocationListener> iterator = mapLocationListenerHashMap.keySet().iterator();
                        while (iterator.hasNext()) {
                            OnAMapLocationListener onAMapLocationListener = iterator.next();
                            // The text combines the AMap error code and info. Listener flags stay
                            // unchanged, so a later success is still reported as the first one.
                            onAMapLocationListener.onAMapLocationFail("定位失败：" + location.getErrorCode() + "_" + location.getErrorInfo());
                        }
                    }
                }
            }
        }
    };
    private LocationRefreshBean lastLocation;
    private AMapLocationClient mLocationClient;

    /**
     * The constructor starts only the GPS source; mLocationClient stays null until
     * initAMapLocation runs.
     */
    private AMapLocationUtil(Context context) {
        mapLocationListenerHashMap = new HashMap<>();
        mLocationOption = new AMapLocationClientOption();
        initGpsLocation(context);
    }

    /**
     * Lazily creates the shared instance with the application context, so no Activity is retained.
     * Later calls ignore their context argument.
     */
    public static AMapLocationUtil getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new AMapLocationUtil(context.getApplicationContext());
        }
        return mInstance;
    }

    private void initAMapLocation(Context context) {
        mLocationClient = new AMapLocationClient(context.getApplicationContext());
        mLocationClient.setLocationListener(mLocationListener);
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //获取最近一次的定位结果
        mLocationOption.setOnceLocationLatest(true);
        //关闭模拟位置
        mLocationOption.setMockEnable(false);
        //关闭定位缓存
        mLocationOption.setLocationCacheEnable(false);
        //网络请求超时时间30秒
        mLocationOption.setHttpTimeOut(30000);
        // Options are applied before the stop/start pair so the restarted request uses them.
        // Stopping first also restarts a client that was already running.
        if (null != mLocationClient) {
            mLocationClient.setLocationOption(mLocationOption);
            mLocationClient.stopLocation();
            mLocationClient.startLocation();
        }
    }

    private void initGpsLocation(Context context) {
        mGpsLocation = new GpsLocation(context, onGpsLocationListener);
        mGpsLocation.enableMyLocation();
    }

    private GpsLocation.OnGpsLocationListener onGpsLocationListener = new GpsLocation.OnGpsLocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // A fix counts only when both coordinates are positive. For example, 29.59 and 106.54
            // is delivered, while 0 and 0, or any southern or western position, is reported as a
            // failure. GPS fixes are used without conversion and carry locationType 0.
            if (location.getLongitude() > 0 && location.getLatitude() > 0) {
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                float accuracy = location.getAccuracy();
                LocationRefreshBean locationRefreshBean = new LocationRefreshBean(latitude, longitude, accuracy, 0);
                lastLocation = locationRefreshBean;
                if (mapLocationListenerHashMap != null && !mapLocationListenerHashMap.isEmpty()) {
                    Iterator<OnAMapLocationListener> iterator = mapLocationListenerHashMap.keySet().iterator();
                    while (iterator.hasNext()) {
                        OnAMapLocationListener onAMapLocationListener = iterator.next();
                        // Comparing by identity with Boolean.TRUE works because put(..., true)
                        // autoboxes through Boolean.valueOf and stores that same constant. A
                        // missing value reads as false instead of throwing.
                        boolean isFirstLocation = mapLocationListenerHashMap.get(onAMapLocationListener) == Boolean.TRUE;
                        if (!isFirstLocation) {
                            mapLocationListenerHashMap.put(onAMapLocationListener, true);
                        }
                        onAMapLocationListener.onAMapLocationSuccess(locationRefreshBean, !isFirstLocation);
                    }
                }
                RxBus.getInstance().sendDataActoin(locationRefreshBean, "refreshLocation");
            } else {
                //定位失败
                if (mapLocationListenerHashMap != null && !mapLocationListenerHashMap.isEmpty()) {
                    Iterator<OnAMapLocationListener> iterator = mapLocationListenerHashMap.keySet().iterator();
                    while (iterator.hasNext()) {
                        OnAMapLocationListener onAMapLocationListener = iterator.next();
                        onAMapLocationListener.onAMapLocationFail("定位失败");
                    }
                }
            }
        }

        @Override
        public void onLocationEnableChange() {

        }
    };

    /**
     * With a known fix, the listener is marked as served and called at once with isFirstLocation
     * true, so its next live fix arrives with false. Otherwise it waits, and its first live fix
     * passes true. Adding the same listener again resets its flag.
     */
    public void addOnAMapLocationListener(OnAMapLocationListener mOnAMapLocationListener) {
        if (getLastLocation() != null) {
            mapLocationListenerHashMap.put(mOnAMapLocationListener, true);
            mOnAMapLocationListener.onAMapLocationSuccess(getLastLocation(), true);
        } else {
            mapLocationListenerHashMap.put(mOnAMapLocationListener, false);
        }
    }


    /**
     * Returns null until a fix has arrived from either path.
     */
    public LocationRefreshBean getLastLocation() {
        if (lastLocation != null) {
            return lastLocation;
        }
        return null;
    }

    /**
     * 模拟定位
     */
    public LocationRefreshBean getMoNiLocation(){
        // Builds a fixed sample position on each call: latitude 29.59, longitude 106.54, accuracy
        // 42, type 0. It does not touch lastLocation or notify anyone.
        return new LocationRefreshBean(29.59, 106.54, 42, 0);
    }

    /**
     * The AMap client, its listener and the singleton reference are cleared only when a client
     * exists, while the GPS source is released under its own check. The listener map and
     * lastLocation are left as they are.
     */
    public void onDestroy() {
        if (null != mLocationClient) {
            mLocationClient.stopLocation();
            mLocationClient.unRegisterLocationListener(mLocationListener);
            mLocationListener = null;
            mLocationClient.onDestroy();
            mLocationClient = null;
            mInstance = null;
        }
        if (mGpsLocation != null) {
            mGpsLocation.releaseMyLocation();
            mGpsLocation = null;
        }
    }

    /**
     * Removing a listener that was never added leaves the map unchanged.
     */
    public void removeOnAMapLocationListener(OnAMapLocationListener mOnAMapLocationListener) {
        mapLocationListenerHashMap.remove(mOnAMapLocationListener);
    }

    public interface OnAMapLocationListener {
        void onAMapLocationSuccess(LocationRefreshBean mLocationRefreshBean, boolean isFirstLocation);

        void onAMapLocationFail(String error);
    }
}
