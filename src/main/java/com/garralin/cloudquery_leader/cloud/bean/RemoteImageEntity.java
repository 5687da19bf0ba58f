package com.garralin.cloudquery_leader.cloud.bean;

/**
 * 遥感影像分析结果（Image_Analyze 表）
 */
public class RemoteImageEntity {
    public String id = "";
    public String cloudId = "";
    public String date = "";
    public String imgPath = "";
    public String metaInfo = "";
    public byte[] layerPic;
}
