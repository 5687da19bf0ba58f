package com.garralin.cloudquery_leader.util.blocation

import com.garralin.cloudquery_leader.util.TransformUtil

/**
 * 定位坐标系转换
 */
object PositionConvertUtil {
    /**
     * 火星坐标（GCJ02）转 WGS84
     */
    fun gcj02ToWgs84(latitude: Double, longitude: Double): CoordinateBean {
        val data = TransformUtil.gcj02ToGps84(latitude, longitude)
        return CoordinateBean(data[0], data[1])
    }
}
