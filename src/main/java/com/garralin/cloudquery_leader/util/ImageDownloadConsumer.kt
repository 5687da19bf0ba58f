/*
 * Adapts an RxJava Consumer to the step after a cloudResultId arrives: the constructor captures
 * the query context and callbacks, and each emitted id is passed with them to
 * SatelliteImageryUtil.queryCloudResult.
 */
package com.garralin.cloudquery_leader.util

import android.content.Context

import io.reactivex.functions.Consumer

import kotlin.jvm.internal.Ref

/**
 * 收到 cloudResultId 后交给 SatelliteImageryUtil.queryCloudResult 继续查询
 */
class ImageDownloadConsumer(
    private val context: Context,
    private val refresh: Boolean,
    private val requestId: String,
    private val lon: Double, private val lat: Double, private val height: Double,
    private val location: String,
    private val errorInfo: Ref.ObjectRef<StringBuffer>,
    private val onSuccess: (String, String, String) -> Unit, private val onError: (String) -> Unit
) : Consumer<Any> {
    override fun accept(t: Any) {

        // The emitted value must be a String; it becomes the last argument, cloudResultId.
        SatelliteImageryUtil.queryCloudResult(
            context,
            refresh,
            requestId,
            lon,
            lat,
            height,
            location,
            errorInfo,
            onSuccess,
            onError,
            t as String
        )
    }
}
