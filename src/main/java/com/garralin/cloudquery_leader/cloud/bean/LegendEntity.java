/*
 * Legend entry pairing a name with raw picture bytes, which start null.
 */
package com.garralin.cloudquery_leader.cloud.bean;

/**
 * 地类图例：名称与图片
 */
public class LegendEntity {
    public String name = "";
    public byte[] pic;
}
