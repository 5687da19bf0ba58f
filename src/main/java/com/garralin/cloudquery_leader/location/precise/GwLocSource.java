package com.garralin.cloudquery_leader.location.precise;

/**
 * Where a GwLocation came from. The probe paths set BeidouProbe.
 */
public enum GwLocSource {
    AndroidNative,// 手机自带
    Gaode,// 高德
    Baidu,// 百度
    BeidouProbe,// 北斗探针
    ChinaMobile_Device,// 中移动设备
    ChinaMobile_Algorithm, // 中移动算法
}
