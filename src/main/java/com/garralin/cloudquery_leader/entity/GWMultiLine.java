/*
 * Keeps, for one drawn polyline, its vertex positions alongside the map objects built from them,
 * all handed in once through the constructor. There are no setters, so the references stay fixed
 * after construction. The lists are stored as passed, not copied, so adding to or removing from a
 * list that a getter returns also changes this object's state.
 */
package com.garralin.cloudquery_leader.entity;

import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Text;

import java.util.List;

/**
 * 地图上绘制完成的一条折线及其附属要素（节点、各段线、边长注记、删除按钮）
 */
public class GWMultiLine {
    private String uuid;
    private List<MapPos> posList;
    private List<Point> pointList;
    private List<Line> subLineList;
    private List<Text> distTextList;
    private Marker deleteMarker;

    public GWMultiLine(String uuid, List<MapPos> posList, List<Point> pointList, List<Line> subLineList,
                       List<Text> distTextList, Marker deleteMarker) {
        this.uuid = uuid;
        this.posList = posList;
        this.pointList = pointList;
        this.subLineList = subLineList;
        this.distTextList = distTextList;
        this.deleteMarker = deleteMarker;
    }

    public List<MapPos> getPosList() {
        return posList;
    }

    public List<Point> getPointList() {
        return pointList;
    }

    public List<Line> getSubLineList() {
        return subLineList;
    }

    public List<Text> getDistTextList() {
        return distTextList;
    }
}
