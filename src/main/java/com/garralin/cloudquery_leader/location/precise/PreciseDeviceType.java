package com.garralin.cloudquery_leader.location.precise;

//精准定位设备类型
public enum PreciseDeviceType {
    //中国移动设备
    ChineMobile,
    //北斗小精灵
    BeidouFive,
    //北斗小精灵3代
    BeidouThree
}
