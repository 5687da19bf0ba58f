/*
 * Orders a set of points into a greedy nearest-neighbour path that starts at a given point, and
 * can turn that path into a styled map line. The list overload copies the input, then repeatedly
 * appends whichever remaining point is closest to the last one added, measured in metres by
 * Spatialcalculate.toMeters. The Line overload builds on it by projecting each path point to map
 * coordinates through PubDef and wrapping them with the given style.
 */
package com.garralin.cloudquery_leader.pathplan;

import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyle;
import com.garralin.mobile.vectorelements.Line;

import garralin.tdtlibrary.util.GeoPoint;
import com.garralin.cloudquery_leader.app.Spatialcalculate;

import java.util.ArrayList;
import java.util.List;

public class PathCalculate {

    /**
     * Linear scan for the point at the smallest distance. The comparison is strict, so on a tie
     * the earlier point in the list wins. Returns null for a null origin or an empty list.
     */
    private static GeoPoint getNearestPoint(GeoPoint from, List<GeoPoint> geoPointList){
        if(from == null || CollectionUtil.isEmpty(geoPointList)){
            return null;
        }

        GeoPoint geoPoint = null;
        float distance = Float.MAX_VALUE;
        for(GeoPoint to : geoPointList){
            float currDistance = Spatialcalculate.toMeters(from, to);
            if(distance > currDistance){
                distance = currDistance;
                geoPoint = to;
            }
        }

        return geoPoint;
    }

    public static Line getPath(GeoPoint from, List<GeoPoint> geoPointList, Projection bgProjection, LineStyle lineStyle){
        if(bgProjection == null || lineStyle == null){
            return null;
        }
        List<GeoPoint> path = getPath(from, geoPointList);
        if(CollectionUtil.isEmpty(path)){
            return null;
        }

        MapPosVector pointVector = new MapPosVector();
        for(GeoPoint geoPoint : path){
            pointVector.add(PubDef.getPosOnMapFromGeoPoint(bgProjection, geoPoint));
        }
        return new Line(pointVector, lineStyle);
    }
    //按距离对点排序，从起点开始
    public static List<GeoPoint> getPath(GeoPoint from, List<GeoPoint> geoPointList){
        if(from == null || CollectionUtil.isEmpty(geoPointList)){
            return null;
        }

        List<GeoPoint> pathList = new ArrayList<>();
        pathList.add(from);
        // Works on a copy because the recursion removes chosen points, and the caller's list must
        // stay untouched.
        getPath(from, new ArrayList<>(geoPointList), pathList);
        return pathList;
    }

    /**
     * Each call appends the point nearest to the current one, removes it and recurses from it, so
     * recursion depth equals the number of points. Example on a line: start at 0 with points at 5,
     * 1 and 3 gives the path 0, 1, 3, 5.
     */
    private static void getPath(GeoPoint from, List<GeoPoint> geoPointList, List<GeoPoint> pathList){
        if(pathList == null){
            return;
        }
        GeoPoint geoPoint = getNearestPoint(from, geoPointList);
        if(geoPoint != null){
            pathList.add(geoPoint);
            // remove(Object) drops only the first equal element, so duplicate points are each
            // visited in turn.
            geoPointList.remove(geoPoint);
            if(CollectionUtil.isNotEmpty(geoPointList)){
                getPath(geoPoint, geoPointList, pathList);
            }
        }
    }
}
