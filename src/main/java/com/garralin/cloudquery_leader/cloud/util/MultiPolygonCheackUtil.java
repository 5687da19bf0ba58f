/*
 * Tests whether a point lies inside a polygon by casting a horizontal ray and flipping a flag at
 * each edge it crosses.
 */
package com.garralin.cloudquery_leader.cloud.util;

import java.util.List;

public class MultiPolygonCheackUtil {

    /*
     * Function     :判断 点 是否在 多边形内
     * 参    数	 ：点的个数，点x的数组，点y的数组，被检测的点X, 被检测的点Y
     * 关 键 字    :点在多边形内
     */
    public static boolean PositionPnpoly(int nVert, List<Double> vertX, List<Double> vertY, double testX, double testY)
    {
        int i = 0;
        int j = 0;
        boolean c = false;
        for (i = 0, j = nVert - 1; i < nVert; j = i++) {
            // j trails i, starting at the last vertex, so the closing edge is tested too. The
            // straddle test also skips horizontal edges, whose division would be by zero.
            if (((vertY.get(i) > testY) != (vertY.get(j) > testY)) &&
                    (testX < (vertX.get(j) - vertX.get(i)) * (testY - vertY.get(i)) / (vertY.get(j) - vertY.get(i)) + vertX.get(i)))
                c = !c;
        }
        return c;
    }
}
