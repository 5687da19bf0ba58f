/*
 * Abstract base for differential-data sources that are ordered by type and share a heartbeat.
 * Construction starts a coroutine that posts the serial, when one is given, once a minute. Any
 * reply whose code is not 10000 invokes onHeartbeatFailure and then stop2. stop2 cancels the
 * heartbeat and drops dataListener, so subclasses pushing bytes through dataListener stop
 * delivering; subclasses extend it for their own teardown.
 */
package com.lanlanix.device

import com.lanlanix.device.uitl.LogUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

abstract class DiffBase(
    sn: String?,
    private val type: Int,
    val listener: (Int, String) -> Unit ) :
    DiffSource,
    Comparable<DiffBase> {
    var dataListener: ((ByteArray) -> Unit)? = null
    var heartJob: Job? = null
    var stationLocation: DoubleArray? = null
    var onHeartbeatFailure: (() -> Unit)? = null

    /**
     * Sorts ascending by getType(), so an overriding subclass controls its rank; equal types
     * compare as 0.
     */
    override fun compareTo(other: DiffBase): Int {
        return this.getType().compareTo(other.getType())
    }

    /**
     * Runs during construction, so the heartbeat is live once the object exists; a null or empty
     * sn starts nothing and leaves heartJob null.
     */
    init {
        startHeart(sn)
    }

    open fun stop2() {
        heartJob?.cancel()
        dataListener = null
    }

    open fun getType(): Int {
        return type
    }

    /**
     * 从差分数据中解析基准站位置，解析不到时保留上一次的位置
     */
    fun parseStationLocation(data: ByteArray) {
        JniImp.INSTANCE.parseStationLocation(data)?.let { stationLocation = it }
    }

    fun startHeart(sn: String?) {
        if (sn.isNullOrEmpty()) return
        // Only the Job is kept, so cancelling heartJob is the sole way to end this loop. The first
        // post comes after 60 s, then one every 60 s (about 60, 120, 180 s), because enqueue
        // returns at once without waiting for the reply.
        heartJob = CoroutineScope(Dispatchers.IO).launch(Dispatchers.IO) {
            delay(1000 * 60)
            while (true) {
                ensureActive()
                val client = OkHttpClient()
                val json = JSONObject()
                json.put("device_sn", sn)
                val requestBody = RequestBody.create(
                    MediaType.parse("application/json;charset=UTF-8"), json.toString()
                )
                val request = Request.Builder()
                    .url("https://heartbeat.example/api/difference/heart")
                    .post(requestBody)
                    .build()
                client.newCall(request).enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        LogUtil.i(e.message ?: "")
                    }
                    @Throws(IOException::class)
                    override fun onResponse(call: Call, response: Response) {
                        val body = response.body()
                        if (body != null) {
                            val result = body.string()
                            try {
                                val jsonObject = JSONObject(result)
                                val message = jsonObject.optString("message")
                                // optInt yields 0 when code is missing or not numeric, so such a
                                // reply also counts as a failure.
                                val code: Int = jsonObject.optInt("code")
                                if (code != 10000) {
                                    onHeartbeatFailure ?. invoke ()
                                    stop2()
                                }
                                LogUtil.i("heart onResponse $message")
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }
                        }
                    }
                })
                delay(1000 * 60)
            }
        }
    }
}
