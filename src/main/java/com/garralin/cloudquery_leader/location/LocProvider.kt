/*
 * Names location sources as string constants and classifies a provider string.
 */
package com.garralin.cloudquery_leader.location

/**
 * @description 定位的常量
 */

class LocProvider {
    companion object {
        const val GAODE = "GAODE" // 高德
        const val BAIDU = "BAIDU" // 百度
        const val WIFI_CELL = "WIFI_CELL" // 百度wifi
        const val GAODE_CELL = "GAODE_CELL"
        const val ALGORITHM_RTK = "ALGORITHM_RTK" //请求算法商融合模型算法为RTK
        const val MOBILE_RTK = "MOBILE_RTK"//通信RTK
        const val NETWORK = "network"// 网络
        const val GPS = "gps" 

        @JvmStatic
        fun isGpsProvider(provider:String):Boolean{
           return GPS == provider
        }

        @JvmStatic
        fun isGarralinProvider(provider:String):Boolean{
            // True for every string except exactly "gps", including "network" and unknown names.
            // The match is case-sensitive, so "GPS" also returns true.
            return GPS != provider
        }
    }
}
