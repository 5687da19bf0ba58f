/*
 * Decides whether two segments touch by using cross-product orientation tests instead of solving
 * for an intersection point. Segment_Intersect gets four orientations from direction. Only for
 * exactly collinear endpoints does it fall back to the bounding-box test in onSegment.
 */
package com.garralin.cloudquery_leader.add;

/**
 * 两条线段 p1p2 与 p3p4 的相交检测，端点相接或共线重叠也算相交
 */
public class Segments_Intersect {
    private P p1;
    private P p2;
    private P p3;
    private P p4;

    public Segments_Intersect(P p1, P p2, P p3, P p4) {
        this.p1 = p1;
        this.p2 = p2;
        this.p3 = p3;
        this.p4 = p4;
    }

    /**
     * 线段是否相交
     */
    public boolean Segment_Intersect() {
        // d1 and d2 place p1 and p2 relative to line p3p4, and d3 and d4 place p3 and p4 relative
        // to p1p2. Opposite signs in both pairs mean a proper crossing. Example: p1(0,0), p2(2,2),
        // p3(0,2) and p4(2,0) give d1=4, d2=-4, d3=-4 and d4=4, so the result is true. Collinear
        // touches are caught only when a product is exactly 0.0.
        double d1 = direction(p3, p4, p1);
        double d2 = direction(p3, p4, p2);
        double d3 = direction(p1, p2, p3);
        double d4 = direction(p1, p2, p4);
        if (((d1 > 0 && d2 < 0) || (d1 < 0 && d2 > 0))
                && ((d3 > 0 && d4 < 0) || (d3 < 0 && d4 > 0))) {
            return true;
        }
        if (d1 == 0 && onSegment(p3, p4, p1)) {
            return true;
        }
        if (d2 == 0 && onSegment(p3, p4, p2)) {
            return true;
        }
        if (d3 == 0 && onSegment(p1, p2, p3)) {
            return true;
        }
        return d4 == 0 && onSegment(p1, p2, p4);
    }

    /**
     * 向量 a->c 与 a->b 的叉积，符号表示 c 在 ab 的哪一侧
     */
    private static double direction(P a, P b, P c) {
        return (c.x - a.x) * (b.y - a.y) - (b.x - a.x) * (c.y - a.y);
    }

    /**
     * 已知 c 与 ab 共线时，c 是否落在线段 ab 的外接矩形内
     */
    private static boolean onSegment(P a, P b, P c) {
        return Math.min(a.x, b.x) <= c.x && c.x <= Math.max(a.x, b.x)
                && Math.min(a.y, b.y) <= c.y && c.y <= Math.max(a.y, b.y);
    }
}
