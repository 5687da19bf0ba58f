/*
 * Checks whether drawn shapes, given as lists of MapPos vertices, are legal, and returns false at
 * the first conflict. The two polygon checks divide each coordinate by 1e6 into P points and test
 * one fixed edge against the other edges with Segments_Intersect. The isLegal overloads build JTS
 * geometries through MapUtil: two vertices make a line and three or more make a polygon. The
 * list-versus-list overload also treats one vertex as a point, then applies intersects or
 * contains.
 */
package com.garralin.cloudquery_leader.util;

import com.garralin.cloudquery_leader.add.P;
import com.garralin.cloudquery_leader.add.Segments_Intersect;
import com.garralin.cloudquery_leader.app.GWMultiPolygon;
import com.garralin.mobile.core.MapPos;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.LineString;

import java.util.List;

/**
 * 几何检测工具
 */
public class GeoCheckUtil {


    /**
     * 闭合面线段相交检测：首尾点的连线与其余各边是否相交，判断是否形成合法的多边形
     * @param mapPosList
     * @return
     */
    public static boolean checkCompletePolygonLegal(List<MapPos> mapPosList) {

        // Null or fewer than three vertices cannot close a polygon, so they are rejected here,
        // unlike in checkPolygonLegal.
        if(mapPosList != null && mapPosList.size() > 2){

            // i advances inside the body, and each pass tests the closing edge (last to first
            // vertex) against edge i to i+1. With 5 vertices, edges 1-2 and 2-3 are tested, and
            // then i = 3 = size-2 stops the loop. The two edges that touch the closing edge are
            // skipped.
            for (int i = 1; i < mapPosList.size();) {

                // With three vertices this breaks at once, so every triangle passes.
                if(i == mapPosList.size()-2){
                    break;
                }

                P p1 = new P(mapPosList.get(0).getX()/1e6,mapPosList.get(0).getY()/1e6);
                P p2 = new P(mapPosList.get(mapPosList.size()-1).getX()/1e6,mapPosList.get(mapPosList.size()-1).getY()/1e6);


                P p3 = new P(mapPosList.get(i).getX()/1e6,mapPosList.get(i).getY()/1e6);
                i++;
                P p4 = new P(mapPosList.get(i).getX()/1e6,mapPosList.get(i).getY()/1e6);

                if (new Segments_Intersect(p1,p2,p3,p4).Segment_Intersect()){
                    return false;
                }

            }

        }else{
            return false;
        }

        return true;
    }

    /**
     * 非闭合面线段相交检测：最后一条边与之前各边是否相交，判断是否形成合法的多边形
     * @param mapPosList
     * @return
     */
    public static boolean checkPolygonLegal(List<MapPos> mapPosList) {

        if(mapPosList != null && mapPosList.size() > 2){

            // Each pass tests edge i to i+1 against the last edge. With 5 vertices, edges 0-1 and
            // 1-2 are tested, and i = 2 = size-3 stops the loop before edge 2-3, which shares a
            // vertex with the last edge.
            for (int i = 0; i < mapPosList.size();) {

                if(i == mapPosList.size() - 3){
                    break;
                }

                P p1 = new P(mapPosList.get(i).getX()/1e6,mapPosList.get(i).getY()/1e6);
                i++;
                P p2 = new P(mapPosList.get(i).getX()/1e6,mapPosList.get(i).getY()/1e6);

                P p3 = new P(mapPosList.get(mapPosList.size()-2).getX()/1e6,mapPosList.get(mapPosList.size()-2).getY()/1e6);

                P p4 = new P(mapPosList.get(mapPosList.size()-1).getX()/1e6,mapPosList.get(mapPosList.size()-1).getY()/1e6);


                if (new Segments_Intersect(p1,p2,p3,p4).Segment_Intersect()){
                    return false;
                }

            }

        }

        // Null or fewer than three vertices reach here and pass.
        return true;
    }

    /**
     * 绘制线/面时：判断与已有面的相交检测
     * @param disGwMultiPolygon
     * @param mapPosList
     * @return
     */
    public static boolean isLegal(GWMultiPolygon disGwMultiPolygon, List<MapPos> mapPosList) {

        //为保持拓扑正确，必须检测与已有面的相交检测
        if (disGwMultiPolygon != null &&
                disGwMultiPolygon.getPolygon() != null &&
                mapPosList != null && mapPosList.size() != 0){

                // A single vertex matches neither branch and is accepted.
                if(mapPosList.size() == 2){
                    //线
                    LineString wktLineClose = MapUtil.getWktLineCloseByPos(mapPosList);
                    if (disGwMultiPolygon.getWktPolygon().intersects(wktLineClose)) {

                        return false;
                    }

                } else if (mapPosList.size() >= 3) {

                    Geometry wktPoly = MapUtil.getWktPolygonByPos(mapPosList);
                    if (wktPoly.intersects(disGwMultiPolygon.getWktPolygon())) {

                        return false;
                    }

                }

        }

        return true;
    }

    /**
     * 检查实体与既有的实体是否合法（点、线、面互不相交）
     *
     * @param dataGeo  目标实体的mapPosList
     * @param dataList 另一实体的mapPosList
     * @return true 实体合法
     */
    public static boolean isLegal(List<MapPos> dataGeo, List<MapPos> dataList) {
        // An empty list on either side leaves nothing to conflict with.
        if (CollectionUtil.isEmpty(dataGeo) || CollectionUtil.isEmpty(dataList)) {
            return true;
        }
        if (dataGeo.size() == 1) {
            //点不能在面内
            if (dataList.size() <= 2) {
                return true;
            }

            Geometry poly = MapUtil.getWktPolygonByPos(dataList);
            // JTS contains is false for a point on the boundary, so only interior points are
            // rejected.
            if (poly.contains(MapUtil.getWktPointByPos(dataGeo.get(0)))) {
                return false;
            }
        } else if (dataGeo.size() == 2) {
            //线不能和线、面相交

            if (dataList.size() == 1) {
                return true;
            }

            int size = dataList.size();

            Geometry lineGeo = MapUtil.getWktLineCloseByPos(dataGeo);

            // Two vertices form a line and more form a polygon. Any intersection, touching
            // included, rejects the line.
            if (size == 2) {
                if (lineGeo.intersects(MapUtil.getWktLineCloseByPos(dataList))) {
                    return false;
                }
            } else {
                if (MapUtil.getWktPolygonByPos(dataList).intersects(lineGeo)) {
                    return false;
                }
            }
        } else {
            //面不能和点、线以及其他面相交
            Geometry poly2 = MapUtil.getWktPolygonByPos(dataGeo);

            if (dataList.size() == 1) {
                // Containment rather than intersection is tested, so a point on the polygon's edge
                // passes.
                if (poly2.contains(MapUtil.getWktPointByPos(dataList.get(0)))) {
                    return false;
                }
            } else if (dataList.size() == 2) {
                LineString wktLineClose = MapUtil.getWktLineCloseByPos(dataList);
                if (wktLineClose != null && poly2.intersects(wktLineClose)) {
                    return false;
                }
            } else {
                if (poly2.intersects(MapUtil.getWktPolygonByPos(dataList))) {
                    return false;
                }
            }
        }

        return true;
    }

}
