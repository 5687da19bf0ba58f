/*
 * Wraps a BDLocationService built from the given Context and forwards each call to it unchanged.
 * The only added step is in registerListener, which wraps a plain Kotlin callback in a
 * YCustomLocationListener and keeps that wrapper so unregisterListener can pass the same object
 * back to the service.
 */
package com.garralin.cloudquery_leader.util.blocation

import android.content.Context
import com.baidu.location.BDLocation

class BDLocationClient(val mContext: Context) {
    private var mBDLocationListener: YCustomLocationListener? = null
    private var mLocationService: BDLocationService = BDLocationService(mContext)

    //返回上次定位位置
    fun getLastKnownLocation(): BDLocation? {
        return mLocationService.getLastKnownLocation()
    }

    fun reStart() {
        mLocationService.reStart()
    }

    /**
     * Each call builds a new wrapper and overwrites the stored one, so unregisterListener only
     * ever removes the most recent wrapper.
     */
    fun registerListener(locationListener: (BDLocation) -> Unit) {
        mBDLocationListener = YCustomLocationListener().apply {
            setLocationListener {
                locationListener.invoke(it)
            }
        }
        mLocationService.registerListener(mBDLocationListener)
    }

    fun requestLocation(): Int {
        return mLocationService.requestLocation()
    }

    fun requestOfflineLocation(): Int {
        return mLocationService.requestOfflineLocation()
    }

    fun start() {
        mLocationService.start()
    }

    fun stop() {
        mLocationService.stop()
    }

    /**
     * 停止定位监听
     */
    fun unregisterListener() {
        // Does nothing if registerListener was never called; the field is not cleared afterwards.
        if(mBDLocationListener != null){
            mLocationService.unregisterListener(mBDLocationListener)
        }
    }
}
