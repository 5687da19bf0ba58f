/*
 * An ImageEntity with one extra metadata string, which starts empty.
 */
package com.garralin.cloudquery_leader.cloud.bean;

/**
 * 遥感影像分析结果（Image_Analyze 表）
 */
public class RemoteImageEntity extends ImageEntity {
    public String metaInfo = "";
}
