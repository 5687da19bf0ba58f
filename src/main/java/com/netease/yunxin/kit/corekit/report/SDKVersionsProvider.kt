/*
 * Supplies the versions of the IM and RTC SDKs as event properties under imVersion and
 * nertcVersion. Both are read by reflection only once, on first use, and then cached. Any
 * exception yields an empty string for that entry.
 */
package com.netease.yunxin.kit.corekit.report

import com.netease.lava.nertc.sdk.NERtc
import com.netease.nimlib.sdk.NIMClient

/**
 * sdk version properties
 */
object SDKVersionsProvider : EventPropertyProvider {

    private const val IMClassName = "com.netease.nimlib.sdk.NIMClient"
    private const val IMMethodName = "getSDKVersion"
    private const val RTCClassName = "com.netease.lava.nertc.sdk.NERtc"
    private const val RTCMethodName = "version"
    private const val RTCFieldName = "versionName"

    private val sdkVersions: Map<String, String> by lazy {
        mapOf(
            "imVersion" to getIMVersion(), "nertcVersion" to getRTCVersion()
        )
    }

    private fun getIMVersion(): String =
        try {
            val clazz = NIMClient::class.java
            val method = clazz.getDeclaredMethod(IMMethodName)
            // Invoked with a null receiver, so the method is called as a static one.
            method.invoke(null)?.toString() ?: ""
        } catch (e: Exception) {
            ""
        }

    private fun getRTCVersion(): String =
        try {
            val clazz: Class<*> = NERtc::class.java
            val method = clazz.getDeclaredMethod(RTCMethodName)
            val result = method.invoke(null)
            // Calls version() and reads the versionName field of the object it returns.
            result?.javaClass?.getDeclaredField(RTCFieldName)?.get(result)?.toString() ?: ""
        } catch (e: Exception) {
            ""
        }

    override fun provideProperties(): Map<String, Any> = sdkVersions
}
