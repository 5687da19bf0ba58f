package com.garralin.cloudquery_leader.util.blocation

/**
 * 一个经纬度坐标（度）
 */
data class CoordinateBean(val latitude: Double, val longitude: Double)
