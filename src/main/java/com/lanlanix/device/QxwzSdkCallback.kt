/*
 * Translates RTCM SDK callbacks into the owning QxwzSdkClient. A successful auth starts the
 * capability and sets the coordinate system. Failure and status codes are mapped to the app's own
 * numeric codes, each with a Chinese message, and passed to owner.listener. Correction data is
 * parsed for a base station and forwarded through owner.dataListener. Codes not listed in a when
 * block are ignored silently.
 */
package com.lanlanix.device

import android.util.Log
import com.melvelia.sdk.core.CapInfo
import com.melvelia.sdk.core.IRtcmSDKCallback
import com.melvelia.sdk.core.RtcmSDKManager

class QxwzSdkCallback(private val owner: QxwzSdkClient) : IRtcmSDKCallback {
    /**
     * 鉴权结果回调。
     * @param errorCode 鉴权结果，201 时鉴权成功，否则鉴权失败
     * @param capInfoList 包含能力信息详情的列表
     */
    override fun onAuth(errorCode: Int, capInfoList: List<CapInfo>) {
        // On auth success, capability 1 is started first, then the coordinate system is requested,
        // and the setCoordSys result is handled by reportAuthError.
        if (errorCode == 201) {
            RtcmSDKManager.getInstance(owner.context).start(1)
            val coordType =
                if (CoordinateSystem.CGCS2000 == owner.coordinateSystem) 3 else 2
            RtcmSDKManager.getInstance(owner.context).setCoordSys(coordType) { errorcode ->
                reportAuthError(owner, errorcode)
            }
        } else {
            // Each listed SDK failure code maps to one listener code between 1311 and 1327, for
            // example -302 becomes listener(1318, "无可用账号"). An unlisted code such as -305 raises
            // no event.
            when (errorCode) {
                -301 -> {
                    owner.listener.invoke(1317, "鉴权失败")
                }

                -302 -> {
                    owner.listener.invoke(1318, "无可用账号")
                }

                -303 -> {
                    owner.listener.invoke(1319, "需要手动绑定账号")
                }

                -304 -> {
                    owner.listener.invoke(1320, "账号正在绑定中")
                }

                -307 -> {
                    owner.listener.invoke(1321, "账号尚未绑定")
                }

                -308 -> {
                    owner.listener.invoke(1322, "账号已过期")
                }

                -309 -> {
                    owner.listener.invoke(1323, "账号数不够")
                }

                -310 -> {
                    owner.listener.invoke(1324, "当前账号不允许此操作")
                }

                -311 -> {
                    owner.listener.invoke(1325, "账号或秘钥错误")
                }

                -204 -> {
                    owner.listener.invoke(1312, "获取能力信息失败")
                }

                -212 -> {
                    owner.listener.invoke(1316, "账号未包含该能力")
                }

                -208 -> {
                    owner.listener.invoke(1314, "能力需要设备端激活")
                }

                -207 -> {
                    owner.listener.invoke(1313, "能力需要手动激活")
                }

                -211 -> {
                    owner.listener.invoke(1315, "能力系统错误")
                }

                -401 -> {
                    owner.listener.invoke(1326, "调⽤OPENAPI失败")
                }

                -402 -> {
                    owner.listener.invoke(1327, "OPENAPI响应报⽂错误")
                }

                -101 -> {
                    owner.listener.invoke(1311, "网络错误")
                }

                else -> {
                }
            }
        }
    }

    /**
     * Runtime status codes map to listener codes 1341 to 1348; any unlisted code is only logged.
     */
    override fun onStatus(errorCode: Int) {
        Log.i("TAG", "onStatus: QXWZ  $errorCode")
        when (errorCode) {
            -101 -> {
                owner.listener.invoke(1341, "网络错误")
            }

            -201 -> {
                owner.listener.invoke(1342, "GGA超出服务范围")
            }

            -202 -> {
                owner.listener.invoke(1343, "GGA格式错误")
            }

            -313 -> {
                owner.listener.invoke(1344, "账号重复登录")
            }

            -505 -> {
                owner.listener.invoke(1345, "SDK内部错误")
            }

            -506 -> {
                owner.listener.invoke(1346, "服务端错误")
            }

            -507 -> {
                owner.listener.invoke(1347, "NOSR服务停⽌")
            }

            -99999 -> {
                owner.listener.invoke(1348, "未知异常")
            }
        }
    }

    /**
     * Only -203 is reported, as 1331, and capType is not read.
     */
    override fun onStart(errorCode: Int, capType: Int) {
        if (errorCode == -203) {
            owner.listener.invoke(1331, "能⼒启动失败")
        }
    }

    /**
     * errorCode is not checked, so every buffer delivered here is parsed and forwarded.
     */
    override fun onData(errorCode: Int, data: ByteArray) {
        //解析差分数据得到基准站
        owner.parseStationLocation(data)
        //发送数据
        owner.dataListener?.invoke(data)

    }

    companion object {
        /**
         * Handles the setCoordSys result: 0 and unlisted codes raise nothing, -101 becomes 1351,
         * and -307 becomes 1352.
         */
        private fun reportAuthError(owner: QxwzSdkClient, errorCode: Int) {
            when (errorCode) {
                0 -> {}
                -101 -> {
                    owner.listener.invoke(1351, "网络错误")
                }

                -307 -> {
                    owner.listener.invoke(1352, "账号尚未绑定")
                }
            }
        }
    }
}
