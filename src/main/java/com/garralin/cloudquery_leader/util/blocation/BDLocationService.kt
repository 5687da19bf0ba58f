/*
 * Owns one LocationClient, created in the constructor and given the options built by
 * initBDLocationSdk, and exposes null-checked pass-throughs to it. If creating the client throws,
 * client stays null and every client-backed method falls back: the int requests return -1, boolean
 * methods return false, getters return null, and the rest skip the call. The constructor, start,
 * stop, reStart and requestLocation serialize on objLock, while the other methods do not take it.
 * Two option holders exist: mOption is a lazily built default set, and mDiyOption holds whatever
 * setLocationOption last applied.
 */
package com.garralin.cloudquery_leader.util.blocation

import android.content.Context
import android.webkit.WebView
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.baidu.location.BDAbstractLocationListener

class BDLocationService(context: Context)  {
    private var mOption: LocationClientOption? = null
    private var mDiyOption: LocationClientOption? = null
    private var client: LocationClient? = null
    private val objLock = Any()
    /**
     * 构造方法
     */
    init {
        synchronized(objLock) {
            val locationOption = initBDLocationSdk(true)
            // 判断Client是否已经初始化过
            if (client == null) {
                try {
                    client = LocationClient(context)
                } catch (e: Exception) {
                    // On failure client stays null, and the safe call below skips applying the
                    // options.
                    e.printStackTrace()
                }
            }
            client?.B0(locationOption)
        }
    }

    /**
     * 初始化服务
     * @return 定位参数
     */
    private fun initBDLocationSdk(isAutoAppCheckSDK: Boolean): LocationClientOption {
        LocationClient.A0(isAutoAppCheckSDK)
        val clientOption = LocationClientOption() //定位参数
        clientOption.t(LocationClientOption.LocationMode.Device_Sensors) // 定位模式：仅设备(GPS)
        clientOption.l("GCJ02") //返回的定位结果坐标系类型
        clientOption.z(3000) // 设置发起定位请求的间隔
        clientOption.y(true) // 返回的定位结果是否包含地址信息
        clientOption.x(true) // 返回的定位结果加入周边poi信息
        clientOption.u(true)
        clientOption.m(true)
        clientOption.o(false)
        clientOption.a(false)
        clientOption.A(300000)
        clientOption.n(false)

        clientOption.w(false) //—设置是否开启离线定位模式
        clientOption.p(true)

        clientOption.r(true)
        clientOption.v(true) //-设置是否返回设备所处位置的海拔值
        clientOption.u(false)
        return clientOption
    }

    fun disableAssistantLocation() {
        if (client != null) {
            client!!.J()
        }
    }

    fun enableAssistanLocation(view: WebView?) {
        if (client != null) {
            client!!.P(view)
        }
    }

    /**
     * Built once and cached, so later calls return the same object, including any changes a caller
     * made to it. This method only builds the options; passing them to setLocationOption is what
     * applies them.
     */
    fun getDefaultLocationClientOption(): LocationClientOption? {
        if (mOption == null) {
            mOption = LocationClientOption().apply {
                l("bd09ll")
                z(3000)
                p(true)
                r(true)
                v(false)
                u(false)
                o(true)
                r(true)
                s(true)
                a(false)
                //可选，设置定位模式
                t(LocationClientOption.LocationMode.Hight_Accuracy)
                q(false)
            }
        }
        return mOption
    }

    fun getLastKnownLocation(): BDLocation? {
        return client?.Z()
    }

    /**
     * Returns the object from the last successful setLocationOption, or else an empty option
     * created once. The options applied in the constructor are never stored here, so this does not
     * return them.
     */
    fun getOption(): LocationClientOption? {
        if (mDiyOption == null) {
            mDiyOption = LocationClientOption()
        }
        return mDiyOption
    }

    fun getSDKVersion(): String? {
        return client?.b0()
    }

    fun isStart(): Boolean {
        return client?.i0() ?: false
    }

    fun reStart() {
        synchronized(objLock) {
            client?.y0()
        }
    }

    /**
     * Returns true as soon as both client and listener are non-null; it does not check whether the
     * listener was already registered.
     */
    fun registerListener(listener: BDAbstractLocationListener?): Boolean {
        var isSuccess = false
        if (client != null && listener != null) {
            client!!.s0(listener)
            isSuccess = true
        }
        return isSuccess
    }

    fun requestHotSpotState(): Boolean {
        return client?.u0() ?: false
    }

    /**
     * -1 means there is no client; otherwise the client's own return value passes through.
     */
    fun requestLocation(): Int {
        synchronized(objLock) {
            if (client == null) {
                return -1
            }
            return client!!.v0()
        }
    }

    /**
     * Same -1 convention as requestLocation, but without taking objLock.
     */
    fun requestOfflineLocation(): Int {
        return if (client != null) client!!.x0() else -1
    }

    /**
     * When isStart() would report true, this first runs the same step as stop(). Nothing here
     * repeats start()'s step, so callers must call start() afterwards if they need it. Unlike
     * stop(), this path does not hold objLock.
     */
    fun setLocationOption(option: LocationClientOption?): Boolean {
        if (client != null && option != null) {
            if (client!!.i0())
                client!!.D0()
            mDiyOption = option
            client!!.B0(option)
            return true
        }
        return false
    }

    fun start() {
        synchronized(objLock) {
            // The i0 guard turns repeated start() calls into no-ops while isStart() is true;
            // stop() below mirrors this.
            client?.let {
                if (!it.i0()) {
                    it.C0()
                }
            }
        }
    }

    fun stop() {
        synchronized(objLock) {
            client?.let {
                if (it.i0()) {
                    it.D0()
                }
            }
        }
    }

    /**
     * Nothing is reported back; a null client or listener is silently ignored.
     */
    fun unregisterListener(listener: BDAbstractLocationListener?) {
        if (client != null && listener != null) {
            client?.G0(listener)
        }
    }

}
