/*
 * Photo record with task, taker, path, position, azimuth and capture time in milliseconds; strings
 * default to empty and numbers to 0.
 */
package com.garralin.cloudquery_leader.cloud.bean;

/**
 * 历史照片：任务、拍摄人、位置、方位角与拍摄时间（毫秒）
 */
public class HistoryImageEntity {
    public String bizId = "";
    public String bizName = "";
    public String userName = "";
    public String imgPath = "";
    public double lon;
    public double lat;
    public double azimuth;
    public long time;
}
