/*
 * Image record for an aggregate analysis, keyed by cloud id and analysis name, with an image path,
 * type codes and raw bytes in layerPic, which defaults to null.
 */
package com.garralin.cloudquery_leader.cloud.bean;

public class AggregateImageEntity {
    public String id = "";
    public String cloudId = "";
    public String analyzeName = "";
    public String imageType = "";
    public String imgPath = "";//图片路径（缩略/高清）
    public byte[] layerPic;
    public int imageSubType = 0;
}
