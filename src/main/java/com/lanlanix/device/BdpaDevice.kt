/*
 * Sets up a type-99 DiffBase source that starts the native BDPA service as soon as it is
 * constructed, passing credentials, device identity, storage paths and a WGS84 flag, and it
 * ignores incoming GGA sentences.
 */
package com.lanlanix.device

import android.content.Context
import java.io.File

class BdpaDevice(
    private val context: Context,
    private val appKey: String,
    private val appSecret: String,
    private val deviceType: String,
    private val deviceId: String,
    private val coordinateSystem: CoordinateSystem,
    station: String?,
    listener: (Int, String) -> Unit,
) : DiffBase(station, 99, listener) {

    init {
        startBdpa()
    }

    override fun getType(): Int = 99

    override fun onMessage(gga: String) {
        //BDPA不上传GGA数据
    }

    fun startBdpa() {
        val path = context.filesDir.path
        val fullPath = context.getExternalFilesDir("qxlog")!!.absolutePath
        // The external qxlog directory is passed twice, and the last argument is true only for
        // WGS84.
        Jni.startBDPA(
            appKey,
            appSecret,
            deviceId,
            deviceType,
            fullPath,
            1,
            fullPath,
            path,
            coordinateSystem == CoordinateSystem.WGS84
        )
    }
}
