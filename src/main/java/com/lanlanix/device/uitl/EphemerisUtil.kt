/*
 * Fetches BeiDou high-orbit ephemeris data over HTTP and passes it to the native Jni layer,
 * together with the phone's position and the current time. getMyLocation supplies the last known
 * position from GPS or the network, and getEphemeris needs that position to be non-null before it
 * does anything. getEphemeris filters devices by ID and model, then posts its request
 * asynchronously. The caller hears back through the callback only when the request fails.
 */
package com.lanlanix.device.uitl

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.text.TextUtils

import androidx.core.content.ContextCompat

import com.lanlanix.device.Jni
import com.lanlanix.device.bean.DeviceInfo

import java.io.IOException
import java.nio.charset.StandardCharsets

import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * 功能：星历辅助工具类
 *
 */

object EphemerisUtil {
    //北斗高轨星历数据获取
    fun getEphemeris(deviceInfo: DeviceInfo, location: Location?, block: ((Int, String) -> Unit)?) {
        // Returns silently, without calling block, when there is no position or the device ID does
        // not contain "BDP".
        if (location == null || !deviceInfo.deviceID.contains("BDP")) {
            return
        }
        //型号第7位不是数字时不获取星历
        val charAt = try {
            // The seventh character of the model must parse as a digit. A model shorter than seven
            // characters, or a non-digit in that place, throws here and ends the call.
            deviceInfo.model[6].toString().toInt()
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }
        // For example, a model whose seventh character is 5 goes on to the request, and one whose
        // seventh character is 8 stops here.
        if (charAt > 6) {//大于6时不获取星历
            return
        }

        val client = OkHttpClient()
        val request: Request = Request.Builder()
            .url("https://gnss-data.example/api/index/getEphemeris")
            .post(
                FormBody.Builder()
                    .build()
            )
            .build()
        // enqueue runs these callbacks on an OkHttp worker thread, so block and the injection do
        // not run on the caller's thread.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // Only transport failures report back, with code 2002 and a network-error message.
                // HTTP errors and empty bodies end without calling block.
                block?.invoke(2002, "网络异常")
            }

            override fun onResponse(call: Call, response: Response) {
                if (!response.isSuccessful) {
                    response.close()
                    return
                }
                val body = response.body() ?: return
                // string() reads the whole body and closes it, so this path needs no explicit
                // close.
                val str = body.string()
                if (TextUtils.isEmpty(str)) {
                    return
                }
                // Passes the raw response as UTF-8 bytes, the Unix time in seconds, and the
                // location captured when getEphemeris was called rather than when the response
                // arrived.
                Jni.injectEphemeris(
                    str.toByteArray(StandardCharsets.UTF_8),
                    System.currentTimeMillis() / 1000,
                    location.latitude,
                    location.longitude,
                    location.altitude,
                    "UBX"
                )


            }
        })
    }

    /**
     * 获取手机GPS位置信息，需要先获取权限
     */
    @SuppressLint("MissingPermission")
    fun getMyLocation(context: Context): Location? {
        // Either fine or coarse permission is enough to continue; with neither, the method logs
        // and returns null.
        if ((ContextCompat.checkSelfPermission(
                context, Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED)
            && (ContextCompat.checkSelfPermission(
                context, Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED)
        ) {
            LogUtil.i("getMyLocation without permission")
            return null
        }
        //Get the current instance of the location manager
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        //Get the name of the best provider
        val providers = locationManager.getProviders(true)
        // getProviders(true) lists only enabled providers. GPS is preferred over network, and if
        // neither is enabled the method returns null.
        val bestProvider = when {
            providers.contains(LocationManager.GPS_PROVIDER) -> LocationManager.GPS_PROVIDER
            providers.contains(LocationManager.NETWORK_PROVIDER) -> LocationManager.NETWORK_PROVIDER
            else -> null
        }
        return if (bestProvider != null) {
            // Returns the cached fix without requesting a new one, so the result can be null or
            // out of date.
            locationManager.getLastKnownLocation(bestProvider)
        } else null
    }

}
