/*
 * Result image record with a WKT footprint. getWktPoses turns that footprint into map positions
 * through GeometryUtil, so callers can place the image without parsing WKT themselves.
 */
package com.garralin.cloudquery_leader.cloud.bean;

import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.mobile.core.MapPos;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;

import java.util.ArrayList;
import java.util.List;

/**
 * 分析结果图片：layerPic 为库中图片，imgPath 为图片地址，wkt 为图片四至范围（WGS84）
 */
public class ImageEntity {
    public String id = "";
    public String cloudId = "";
    public String date = "";
    public byte[] layerPic;
    public String imgPath = "";
    public String wkt = "";
    public int imageType;

    /**
     * 四至范围的顶点（经度为 x），依 wkt 中的顺序：左上、右上、右下、左下；闭合点不重复返回。wkt 为空或无法解析时返回空表
     */
    public List<MapPos> getWktPoses() {
        List<MapPos> poses = new ArrayList<>();
        Geometry geometry = GeometryUtil.getJtsGeoFromWkt(wkt);
        if (geometry == null) {
            return poses;
        }
        Coordinate[] coordinates = geometry.getCoordinates();
        int count = coordinates.length;
        // A closed ring ends with a copy of its first point, so a five-coordinate rectangle drops
        // to four corners. The count > 1 test keeps a lone point from being removed.
        if (count > 1 && coordinates[0].equals2D(coordinates[count - 1])) {
            count--;
        }
        for (int i = 0; i < count; i++) {
            poses.add(new MapPos(coordinates[i].x, coordinates[i].y));
        }
        return poses;
    }
}
