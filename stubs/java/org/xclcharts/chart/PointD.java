// Stand-in for the XCLCharts point (x, y).
package org.xclcharts.chart;

public class PointD {

    public double x;
    public double y;

    public PointD(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
