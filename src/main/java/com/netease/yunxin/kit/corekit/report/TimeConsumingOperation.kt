/*
 * Times one operation and turns it into a property map. Start times are taken at construction, and
 * setResult records the outcome and fixes the end. Calling toMap before setResult reports endTime
 * and duration as 0. Parameters are set through chainable methods and emitted under params.
 */
package com.netease.yunxin.kit.corekit.report

import android.os.SystemClock

/**
 * 耗时事件记录
 */
abstract class TimeConsumingOperation internal constructor() {

    private val startTime = System.currentTimeMillis()
    /**
     * Duration uses the monotonic clock, so wall-clock changes cannot skew it.
     */
    private var startElapsedRealtime = SystemClock.elapsedRealtime()

    private var endTime: Long = 0
    private var duration: Long = 0

    private var code: Int = 0
    private var msg: String? = null
    private var requestId: String? = null
    private var serverCost: Long = 0

    private val params: MutableMap<String, Any> = mutableMapOf()

    fun addParam(key: String, value: Any?): TimeConsumingOperation {
        // A null value is ignored and leaves any existing entry for the key untouched.
        value?.let { params[key] = it }
        return this
    }

    fun removeParam(key: String): TimeConsumingOperation {
        params.remove(key)
        return this
    }

    fun setParams(params: Map<String, Any>): TimeConsumingOperation {
        this.params.clear()
        this.params.putAll(params)
        return this
    }

    open fun setResult(
        code: Int,
        msg: String? = null,
        requestId: String? = null,
        serverCost: Long = 0
    ): TimeConsumingOperation {
        // Only the first result counts: started at elapsed 1000, a first setResult at 1350 gives
        // duration 350, and later calls change nothing.
        if (this.endTime == 0L) {
            this.code = code
            this.msg = msg
            this.requestId = requestId
            this.serverCost = serverCost
            this.endTime = System.currentTimeMillis()
            this.duration = SystemClock.elapsedRealtime() - startElapsedRealtime
        }
        return this
    }

    open fun toMap(): Map<String, Any> =
        mutableMapOf<String, Any>().apply {
            this["timeStamp"] = startTime
            this["startTime"] = startTime
            this["endTime"] = endTime
            this["duration"] = duration
            this["code"] = code
            putIfNotNull("message", msg)
            putIfNotNull("requestId", requestId)
            if (serverCost != 0L) {
                this["serverCost"] = serverCost
            }
            if (params.isNotEmpty()) {
                // The live params map is stored, so later addParam calls also show in a map
                // returned earlier.
                this["params"] = params
            }
        }
}
