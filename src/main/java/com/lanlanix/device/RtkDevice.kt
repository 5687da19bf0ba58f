/*
 * Adds RTK receiver handling on top of DeviceBase and sends most settings to the receiver through
 * native Jni calls. Differential accounts are fetched over HTTP on an IO coroutine and announced
 * on the main thread, and changing the coordinate system starts a new fetch. Firmware update
 * shares state across calls: updateFirmware registers a native pack callback and stores the
 * progress listener, updatePacks stores the packs and signals dataChannel, and the callback hands
 * the requested packs to onPacksReceived.
 */
package com.lanlanix.device

import android.content.Context
import android.util.Base64
import android.util.Log
import com.lanlanix.device.bean.DeviceNtripAccount
import com.lanlanix.device.device.DeviceInterval
import com.lanlanix.device.listener.PackListener
import com.lanlanix.device.listener.ProgressListener
import com.lanlanix.device.listener.SatelliteListener
import com.lanlanix.device.uitl.FileUtil
import com.lanlanix.device.uitl.LogUtil
import java.io.File
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.launch
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONException
import org.json.JSONObject

abstract class RtkDevice:DeviceBase(){

    var satelliteListener: SatelliteListener? = null
    var outputChannel: Channel<ByteArray>? = null
    var progressListener:ProgressListener?=null
    var counter=0

    var dataChannel: Channel<ByteArray>? = null

    /**
     * When true, setAccount and any second attachCorrection are refused with error 2101.
     */
    var internalDiffOnly:Boolean= false
    override fun connect(context: Context) {
        super.connect(context)
    }


    var packs:Array<ByteArray>?=null

    /**
     * The packs are replaced before signalling, so the native callback indexes into the new set.
     * trySendBlocking blocks the caller until the channel takes the byte or is closed, and nothing
     * is sent while dataChannel is null.
     */
    open fun updatePacks(byteArray: Array<ByteArray>){
        packs=byteArray
        dataChannel?.let { channel ->

            channel.trySendBlocking(byteArrayOf(0))

        }
    }

    open fun onPacksReceived(byteArray: Array<ByteArray>){

    }



    var locationBuffer=FloatArray(6){0.0f}

    override fun isLaserOpen(): Boolean? = laserOpen

    fun sendReset() {
        dataChannel?.let { channel ->

            val payload = "\r\nWONCANPROTOCOLRESET\r\n".toByteArray()
            channel.trySendBlocking(payload)

        }
    }
    override fun disconnect() {
        super.disconnect()
        // Runs after the base cleanup. The progress listener receives a disconnect error before it
        // is dropped, so an update in progress ends with onError.
        Jni.removeListener()
        dataChannel?.cancel()
        dataChannel = null
        progressListener?.onError("断开连接")
        progressListener = null
        outputChannel?.cancel()
        outputChannel = null
    }

    override fun openRTCM(
        type: Array<RTCM>,
        interval: RTCMInterval
    ) {
        // Each listed type is enabled before the shared output rate is set.
        type.forEach {
            Jni.setRTCMStatus(it.type, true)
        }
        Jni.setSFRRate(interval.value)
    }

    override fun closeDeviceNtrip() {
        Jni.closeDeviceNtrip()
    }
    override fun closeRTCM() {
        Jni.setRTCMStatus(RTCM.RTCM1074.type, false)
        Jni.setRTCMStatus(RTCM.RTCM1084.type, false)
        Jni.setRTCMStatus(RTCM.RTCM1094.type, false)
        Jni.setRTCMStatus(RTCM.RTCM1124.type, false)
        Jni.setSFRRate(0)
    }

    override fun registerSatelliteListener(listener: SatelliteListener) {
        this.satelliteListener = listener
    }

    /**
     * Stops the current source, then captures the serial number, device ID and coordinate system
     * on the calling thread, so the request uses the values present at call time. Without device
     * info, the correction is still cleared and nothing is requested. The resulting account, which
     * is empty on failure, is delivered on Dispatchers.Main.
     */
    override fun resetAccount() {
        correction?.stop2()
        correction = null
        deviceInfo?.let {
            val deviceNumber=it.serialNumber
            val brandName=it.deviceID
            val coordinateSystem=mCoordinateSystem
            CoroutineScope(Dispatchers.IO).launch(Dispatchers.IO) {
                val account = getAccount(brandName, deviceNumber, coordinateSystem)
                launch(Dispatchers.Main) {
                    DeviceAccountNotifier(this@RtkDevice, account).notifyAccountChange()
                }
            }
        }
    }

    /**
     * 按设备品牌、序列号和坐标系向服务端申请差分账号，在 IO 线程调用；申请失败时账号各项为空
     */
    fun getAccount(brandName: String, deviceNumber: String, coordinateSystem: CoordinateSystem): DeviceNtripAccount {
        // The HTTP call blocks, so this must not run on the Android main thread, where network
        // calls throw NetworkOnMainThreadException.
        try {
            val json = JSONObject()
            json.put("device_sn", deviceNumber)
            json.put("device_type", brandName)
            json.put("coordinate_system", coordinateSystem.name)
            val request = Request.Builder()
                .url("https://heartbeat.example/api/difference/account")
                .post(RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json.toString()))
                .build()
            // A missing body becomes an empty string, which JSONObject rejects. That exception and
            // any network error end in the catch below.
            val result = JSONObject(OkHttpClient().newCall(request).execute().body()?.string() ?: "")
            val data = result.optJSONObject("data")
            // Only response code 10000 with a data object counts as success, and missing fields
            // fall back to empty strings or 0.
            if (result.optInt("code") == 10000 && data != null) {
                return DeviceNtripAccount(
                    data.optString("ip"), data.optInt("port"), data.optString("username"),
                    data.optString("password"), data.optString("mount_point"), coordinateSystem.ordinal
                )
            }
            LogUtil.i("device account ${result.optString("message")}")
        } catch (e: Exception) {
            LogUtil.i("device account ${e.message}")
        }
        // On failure the result has an empty ip and port 0, and the coordinate system ordinal is
        // still kept.
        return DeviceNtripAccount("", 0, "", "", "", coordinateSystem.ordinal)
    }

    override fun setAccount(
        ip: String,
        port: Int,
        account: String,
        password: String,
        mountPoint: String
    ) {
        if (internalDiffOnly) {
            handleError(2101,"设备只支持内置差分")
            return
        }
        super.setAccount(ip, port, account, password, mountPoint)
    }

    override fun setAccountToDevice(
        ip: String,
        port: Int,
        account: String,
        password: String,
        mountPoint: String
    ) {
        // The credentials are joined as account:password and Base64-encoded without line breaks,
        // as in HTTP Basic authentication, so a:b becomes YTpi.
        val auth=Base64.encodeToString("$account:$password".toByteArray(),Base64.NO_WRAP)
        Jni.setNtripConfig(ip,port,mountPoint,auth,1)
    }

    override fun setInterval(interval: DeviceInterval) {
        val deviceInfo=deviceInfo?:return
        try {
            // 按型号第 7 位选择设置频率的指令
            val deviceModel=deviceInfo.model.substring(6,7).toInt()
            // A model shorter than seven characters, or one with a non-digit at that position,
            // throws, and the catch leaves the rate unchanged. Any digit other than 1, 2, 4, 7, 8
            // or 9 uses the generic setRate.
            when(deviceModel){
                1,4->{
                    Jni.setRate("\$QXCFGRATE,${interval.value},1\r\n")
                }
                2->{
                    Jni.setMxRate(interval.value)
                }
                7->{
                    Jni.setRate("\$CFGNAV,${interval.value},${interval.value},3\r\n")
                }
                8,9->{
                    // The rate is in seconds with one decimal, so 1000 gives 1, 200 gives 0.2 and
                    // 1500 gives 1.5.
                    val rate=if (interval.value == 1000) {
                        "1"
                    } else {
                        String.format(Locale.CHINA, "%.1f", interval.value / 1000.0)
                    }
                    Jni.setRate("\r\ngpgga $rate\r\n")
                    Jni.setRate("gpgll $rate\r\n")
                    Jni.setRate("gnrmc $rate\r\n")
                    Jni.setRate("gpvtg $rate\r\n")
                    Jni.setRate("gpzda $rate\r\n")
                    Jni.setRate("gpgst $rate\r\n")
                    Jni.setRate("gprmc $rate\r\n")
                }
                else->{
                    Jni.setRate(interval.value,false)
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun setLaserState(open: Boolean) {
        Jni.setLaserStatus(open)
    }

    override fun setNMEAEnable(
        nmea: NMEA,
        open: Boolean
    ) {
        Jni.setNMEAEnable("**${nmea.type}",open)
    }

    override fun setCoordinateSystem(coordinateSystem: CoordinateSystem) {
        // The value is stored first because resetAccount reads mCoordinateSystem. The running
        // source is then stopped and an account is requested for the new system.
        mCoordinateSystem = coordinateSystem
        resetAccount()
    }

    @Throws(JSONException::class)
    override fun updateFirmware(context: Context, progressListener: ProgressListener) {

        val deviceInfo=deviceInfo
        // Without device info, the update stops here, before any file, version check or pack
        // callback is set up.
        if(deviceInfo==null){
            progressListener.onError("获取不到设备信息")
            return
        }
        // The image file goes in the app's external download directory and is created if absent.
        // The version check then runs asynchronously with UpdateCheckCallback.
        val file= File(context.getExternalFilesDir("download"), "firmware.bin")
        FileUtil.createOrExistsFile(file)
        FileUtil.getVersionCall(
            deviceInfo.serialNumber,
            deviceInfo.model,
            deviceInfo.firmwareVersion
        ).enqueue(
            UpdateCheckCallback(
                progressListener, file,this
            )
        )
        // The callback reads progressListener and packs only when it is called, so it sees the
        // listener stored at the end of this method.
        JniImp.INSTANCE.setPackCallback(object: PackListener {
            override fun onPackCallback(packIndex: IntArray) {
                var charArrayBuilder="onProgress  ${packIndex.contentToString()}"
                Log.i("Tag","onPackCallback: ${charArrayBuilder}")
                packs?.let {
                    // 空索引表示全部分包已完成
                    if(packIndex.isEmpty()){
                        this@RtkDevice.progressListener?.onProgress(100)
                    }else{
                        // Each index selects the pack at that position, so [0, 2] passes packs[0]
                        // and packs[2], and an index past the end throws. Callbacks that arrive
                        // while packs is null are ignored.
                        packIndex.map{index->
                            it[index]
                        }.let {array->
                            onPacksReceived(array.toTypedArray())
                        }
                    }
                }


            }
        })
        this.progressListener=progressListener
    }


}
