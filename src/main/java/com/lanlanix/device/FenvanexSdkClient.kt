/*
 * Connects a differential-correction source built on the Fenvanex SDK. Construction configures and
 * starts the SDK. GGA sentences arriving through onMessage are forwarded to it, and correction
 * bytes come back through a callback that parses them for a station location and then passes them
 * to dataListener. stop2 runs the base shutdown before releasing the SDK.
 */
package com.lanlanix.device

import com.fenvanex.sdk.base.FenvanexSDKManagerImp
import com.fenvanex.sdk.conf.SdkConf
import com.fenvanex.sdk.types.APIType
import com.lanlanix.device.uitl.LogUtil

class FenvanexSdkClient(
    val appKey: String,
    val appSecret: String,
    val deviceType: String,
    val deviceId: String,
    val coordinateSystem: CoordinateSystem,
    mountPoint: String?,
    private val port: Int,
    listener: (Int, String) -> Unit,
) : DiffBase(mountPoint, port, listener) {
    /**
     * Constructing the client is enough to start the SDK, so callers do not call start separately.
     */
    init {
        start()
    }


    override fun stop2() {
        super.stop2()
        try {
            FenvanexSDKManagerImp.getInstance().sdkFinal()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onMessage(gga: String) {
        FenvanexSDKManagerImp.getInstance().sdkSendGGAStr(gga)
    }

    override fun getType(): Int {
        return port
    }

    fun start() {
        initAndStart()
    }

    private fun initAndStart() {
        val builder = SdkConf.SdkConfBuilder()
            .keyType(APIType.API_TYPE_AK)
            .key(appKey)
            .secret(appSecret)
            .devID(deviceId)
            .devType(deviceType)
            .mountPoint("RTCM32_GRECJ_S1")
            .diffDataCallBack { data, type ->
                onDiffData(this, data, type)
            }
            .statusCallBack { errCode ->
                logStatus(errCode)
            }
        // The server port follows the coordinate system: CGCS2000 gives 8003, and any other value
        // gives 8005.
        builder.serverPort(if (CoordinateSystem.CGCS2000 == coordinateSystem) 8003 else 8005)
        val initSuc = 0 ==
                FenvanexSDKManagerImp.getInstance().sdkInit(builder.build())
        // A non-zero sdkInit result leaves the SDK unstarted and reports nothing to listener.
        if (!initSuc) return
        FenvanexSDKManagerImp.getInstance().sdkStart()
    }


    companion object {
        private fun onDiffData(owner: FenvanexSdkClient, data: ByteArray?, type: Int) {
            // Null buffers from the SDK are dropped; otherwise the station is parsed before the
            // bytes are forwarded.
            if (data == null) return
            owner.parseStationLocation(data)
            owner.dataListener?.invoke(data)
        }

        private fun logStatus(errCode: Int) {
            LogUtil.i("diff sixent onStatus: $errCode")
        }
    }
}
