/*
 * Converts a BDLocation into an android.location.Location, changing its coordinates from GCJ-02 to
 * WGS-84 through PositionConvertUtil and copying speed, altitude, extras, time and radius (as
 * accuracy) unchanged.
 */
@file:JvmName("BDLocationClientKt")

package com.garralin.cloudquery_leader.util.blocation

import android.location.Location
import com.baidu.location.BDLocation

fun BDLocation.toLocation(): Location {
    val location = Location("source_baidu_location")
    //转换为 wgs84 坐标系
    val bean = PositionConvertUtil.gcj02ToWgs84(latitude, longitude)
    location.latitude = bean.latitude
    location.longitude = bean.longitude
    location.speed = speed
    location.altitude = altitude
    location.extras = extraInfo
    location.time = time
    location.accuracy = radius
    return location
}
