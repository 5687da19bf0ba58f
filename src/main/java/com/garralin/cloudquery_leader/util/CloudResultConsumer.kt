/*
 * Adapts an RxJava Consumer to the cloud-result step: it keeps the request context given at
 * construction and, for each emitted value, forwards all of it to
 * SatelliteImageryUtil.handleCloudResult.
 */
package com.garralin.cloudquery_leader.util

import android.content.Context

import io.reactivex.functions.Consumer

import kotlin.jvm.internal.Ref

import org.json.JSONObject

/**
 * 收到云查询结果后交给 SatelliteImageryUtil.handleCloudResult 处理
 */
class CloudResultConsumer(
    private val requestId: String,
    private val context: Context,
    private val lon: Double,
    private val lat: Double, private val
    height: Double,
    private val location: String,
    private val cloudResultId: String,
    private val errorInfo: Ref.ObjectRef<StringBuffer>,
    private val onSuccess: (String, String, String) -> Unit,
    private val onError: (String) -> Unit
) : Consumer<Any> {
    override fun accept(t: Any) {

        // The cast assumes the upstream emits a JSONObject; any other type throws
        // ClassCastException here.
        SatelliteImageryUtil.handleCloudResult(
            requestId, context, lon, lat, height, location,
            cloudResultId, errorInfo, onSuccess, onError, t as JSONObject
        )
    }
}
