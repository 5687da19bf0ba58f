/*
 * Groups, under one uuid, the map elements drawn for a single finished polygon so they can be
 * handled together: the fill, its edge lines, distance and angle labels, vertex points, area label
 * and delete marker. It also keeps the vertex positions and a JTS polygon built from them at
 * construction. Only shapeType can be changed after construction. Each getter returns the stored
 * object itself, not a copy.
 */
package com.garralin.cloudquery_leader.app;

import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;

import java.util.List;

/**
 * 地图上绘制完成的一个多边形及其附属要素(边、边长和角度注记、节点、面积注记、删除按钮)
 */
public class GWMultiPolygon {
    private String uuid;
    private int shapeType;
    private Polygon polygon;
    private List<Line> lines;
    private List<Text> distTexts;
    private List<Text> angleTexts;
    private List<Point> points;
    private Text areaTx;
    private List<MapPos> posList;
    private Marker delelteMarker;
    private com.vividsolutions.jts.geom.Polygon wktPolygon;

    public GWMultiPolygon(String uuid, int shapeType, Polygon polygon, List<Line> lines, List<Text> distTexts,
                          List<Text> angleTexts, List<Point> points, Text areaTx, List<MapPos> posList, Marker delelteMarker) {
        this.uuid = uuid;
        this.shapeType = shapeType;
        this.polygon = polygon;
        this.lines = lines;
        this.distTexts = distTexts;
        this.angleTexts = angleTexts;
        this.points = points;
        this.areaTx = areaTx;
        this.posList = posList;
        this.delelteMarker = delelteMarker;
        // The JTS polygon is derived once here. Later changes to the contents of posList do not
        // rebuild it.
        this.wktPolygon = GeometryUtil.getWktPolygonByPos(posList);
    }

    public String getUuid() {
        return uuid;
    }

    public int getShapeType() {
        return shapeType;
    }

    public void setShapeType(int shapeType) {
        this.shapeType = shapeType;
    }

    public Polygon getPolygon() {
        return polygon;
    }

    public List<Line> getLines() {
        return lines;
    }

    public List<Text> getDistTexts() {
        return distTexts;
    }

    public List<Text> getAngleTexts() {
        return angleTexts;
    }

    public List<Point> getPoints() {
        return points;
    }

    public Text getAreaTx() {
        return areaTx;
    }

    public List<MapPos> getPosList() {
        return posList;
    }

    public Marker getDelelteMarker() {
        return delelteMarker;
    }

    public com.vividsolutions.jts.geom.Polygon getWktPolygon() {
        return wktPolygon;
    }
}
