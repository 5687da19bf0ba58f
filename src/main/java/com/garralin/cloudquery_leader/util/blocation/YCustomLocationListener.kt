/*
 * Adapts the SDK's abstract listener to a Kotlin function: each received location goes to the
 * function last set, or is dropped if none was set.
 */
package com.garralin.cloudquery_leader.util.blocation

import com.baidu.location.BDLocation
import com.baidu.location.BDAbstractLocationListener

class YCustomLocationListener : BDAbstractLocationListener() {
    private var mLocationListener: ((BDLocation) -> Unit)? = null

    override fun onReceiveLocation(location: BDLocation) {
        mLocationListener?.invoke(location)
    }

    /**
     * Replaces any earlier function.
     */
    fun setLocationListener(locationListener: (BDLocation) -> Unit) {
        mLocationListener = locationListener
    }
}
