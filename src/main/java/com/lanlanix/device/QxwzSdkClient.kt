/*
 * Wraps the RTCM SDK as a DiffBase source. Construction builds AK account credentials and a config
 * whose callbacks are handled by QxwzSdkCallback on the main looper, then calls init and auth. The
 * capability is started later, from onAuth. GGA sentences go out through sendGga, and stop2 stops
 * capability 1 and then cleans up the SDK.
 */
package com.lanlanix.device

import android.content.Context
import android.os.Looper
import com.melvelia.sdk.configs.AccountInfo
import com.melvelia.sdk.configs.SDKConfig
import com.melvelia.sdk.core.RtcmSDKManager
import com.melvelia.sdk.types.KeyType

class QxwzSdkClient(
    val context: Context,
    private val appKey: String,
    private val appSecret: String,
    private val deviceType: String,
    private val deviceId: String,
    val coordinateSystem: CoordinateSystem,
    mountPoint: String?,
    private val port: Int,
    listener: (Int, String) -> Unit,
) : DiffBase(mountPoint, port, listener) {

    init {
        initSdk()
    }


    override fun stop2() {
        super.stop2()
        // Exceptions from stop or cleanup are printed and not rethrown, so stop2 still returns
        // normally after the base shutdown.
        try {
            RtcmSDKManager.getInstance(context).stop(1)
            RtcmSDKManager.getInstance(context).cleanup()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onMessage(gga: String) {
        RtcmSDKManager.getInstance(context).sendGga(gga)
    }

    override fun getType(): Int {
        return port
    }

    private fun initSdk() {
        val accountInfo =
            AccountInfo.builder().setKeyType(KeyType.QXWZ_SDK_KEY_TYPE_AK).setKey(appKey)
                .setSecret(appSecret).setDeviceId(deviceId).setDeviceType(deviceType).build()
        val sdkConfig =
            SDKConfig.builder().setAccountInfo(accountInfo).setRtcmSDKCallback(QxwzSdkCallback(this))
                .setLooper(Looper.getMainLooper()).build()
        RtcmSDKManager.getInstance(context).init(sdkConfig)
        RtcmSDKManager.getInstance(context).auth()
    }
}
